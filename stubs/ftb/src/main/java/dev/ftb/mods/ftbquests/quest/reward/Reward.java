// Stand-in for FTB Quests' Reward: something a player claims once its quest is completed.
package dev.ftb.mods.ftbquests.quest.reward;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;

public class Reward extends QuestObjectBase {
    private final Quest quest;
    private final Icon icon;

    public Reward(long id, String title, Quest quest, Icon icon) {
        super(id, title);
        this.quest = quest;
        this.icon = icon;
        quest.getRewards().add(this);
    }

    public Quest getQuest() {
        return this.quest;
    }

    public Icon getIcon() {
        return this.icon;
    }
}
