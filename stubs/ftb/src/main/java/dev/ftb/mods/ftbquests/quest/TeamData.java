// Stand-in for FTB Quests' TeamData: a team's progress per task, the rewards claimed and the pinned quest ids;
// completion and percentages are worked out from the task progress.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbquests.quest.task.Task;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.UUID;

import net.minecraft.client.player.LocalPlayer;

public class TeamData {
    private final UUID teamId;
    private final Long2LongOpenHashMap progress = new Long2LongOpenHashMap();
    private final LongSet claimedRewards = new LongOpenHashSet();
    private final LongSet pinnedQuests = new LongOpenHashSet();

    public TeamData(UUID teamId) {
        this.teamId = teamId;
    }

    public UUID getTeamId() {
        return this.teamId;
    }

    public long getProgress(Task task) {
        return this.progress.get(task.getId());
    }

    public void setProgress(Task task, long value) {
        this.progress.put(task.getId(), Math.max(0L, Math.min(value, task.getMaxProgress())));
    }

    /** A task is done at its maximum; a quest when all its tasks are; a chapter when all its quests are. */
    public boolean isCompleted(QuestObject object) {
        if (object instanceof Task task) {
            return getProgress(task) >= task.getMaxProgress();
        }
        if (object instanceof Quest quest) {
            return quest.getTasks().stream().allMatch(this::isCompleted);
        }
        if (object instanceof Chapter chapter) {
            return chapter.getQuests().stream().allMatch(this::isCompleted);
        }
        return false;
    }

    /** The tasks can be started once every quest this one depends on is completed. */
    public boolean canStartTasks(Quest quest) {
        return quest.getDependencies().stream().allMatch(this::isCompleted);
    }

    /** The mean of the tasks' progress, in percent. */
    public int getRelativeProgress(Quest quest) {
        if (quest.getTasks().isEmpty()) {
            return isCompleted(quest) ? 100 : 0;
        }
        long sum = 0L;
        for (Task task : quest.getTasks()) {
            sum += getProgress(task) * 100L / Math.max(1L, task.getMaxProgress());
        }
        return (int) (sum / quest.getTasks().size());
    }

    /**
     * The player is ignored here; FTB Quests keeps claims per player.
     */
    public boolean hasUnclaimedRewards(UUID player, Quest quest) {
        return isCompleted(quest) && quest.getRewards().stream().anyMatch(reward -> !this.claimedRewards.contains(reward.getId()));
    }

    public LongSet getClaimedRewards() {
        return this.claimedRewards;
    }

    /**
     * The player is ignored here; FTB Quests keeps pins per player.
     */
    public LongSet getPinnedQuestIds(LocalPlayer player) {
        return this.pinnedQuests;
    }
}
