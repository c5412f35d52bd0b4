// Stand-in for FTB Quests' QuestObjectBase: anything in the quest book with an id and a title.
package dev.ftb.mods.ftbquests.quest;

import net.minecraft.network.chat.Component;

public abstract class QuestObjectBase {
    public final long id;
    private final Component title;

    protected QuestObjectBase(long id, String title) {
        this.id = id;
        this.title = Component.m_237113_(title);
    }

    public long getId() {
        return this.id;
    }

    public Component getTitle() {
        return this.title;
    }
}
