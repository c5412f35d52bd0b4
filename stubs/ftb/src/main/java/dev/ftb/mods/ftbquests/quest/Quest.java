// Stand-in for FTB Quests' Quest: a quest on a chapter's map at (x, y) with tasks, rewards and the quests it
// depends on; an invisible quest is not shown to the team.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.Task;

import java.util.ArrayList;
import java.util.List;

public class Quest extends QuestObject {
    public final double x;
    public final double y;
    private final Chapter chapter;
    private final Icon icon;
    private final boolean invisible;
    private final List<Task> tasks = new ArrayList<>();
    private final List<Reward> rewards = new ArrayList<>();
    private final List<Quest> dependencies = new ArrayList<>();

    public Quest(long id, String title, Chapter chapter, double x, double y, Icon icon, boolean invisible) {
        super(id, title);
        this.chapter = chapter;
        this.x = x;
        this.y = y;
        this.icon = icon;
        this.invisible = invisible;
        chapter.getQuests().add(this);
    }

    public Chapter getChapter() {
        return this.chapter;
    }

    public Icon getIcon() {
        return this.icon;
    }

    public List<Task> getTasks() {
        return this.tasks;
    }

    public List<Reward> getRewards() {
        return this.rewards;
    }

    public List<Quest> getDependencies() {
        return this.dependencies;
    }

    /**
     * The team data is ignored here; FTB Quests also checks dependencies and completion.
     */
    public boolean isVisible(TeamData data) {
        return !this.invisible;
    }
}
