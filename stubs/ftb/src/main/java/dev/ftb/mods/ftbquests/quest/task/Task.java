// Stand-in for FTB Quests' Task: one thing to do for a quest, done when the team's progress reaches its maximum.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObject;
import dev.ftb.mods.ftbquests.quest.TeamData;

public class Task extends QuestObject {
    private final Quest quest;
    private final long maxProgress;
    private final Icon icon;

    public Task(long id, String title, Quest quest, long maxProgress, Icon icon) {
        super(id, title);
        this.quest = quest;
        this.maxProgress = maxProgress;
        this.icon = icon;
        quest.getTasks().add(this);
    }

    public Quest getQuest() {
        return this.quest;
    }

    public Chapter getQuestChapter() {
        return this.quest.getChapter();
    }

    public long getMaxProgress() {
        return this.maxProgress;
    }

    public Icon getIcon() {
        return this.icon;
    }

    public String formatProgress(TeamData data, long progress) {
        return Long.toString(progress);
    }

    public String formatMaxProgress() {
        return Long.toString(this.maxProgress);
    }
}
