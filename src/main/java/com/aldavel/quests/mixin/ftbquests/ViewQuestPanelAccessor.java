/*
 * Read-only accessor for the private quest field of ViewQuestPanel, used by casting a panel
 * instance to this interface.
 */
package com.aldavel.quests.mixin.ftbquests;

import dev.ftb.mods.ftbquests.client.gui.quests.ViewQuestPanel;
import dev.ftb.mods.ftbquests.quest.Quest;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = ViewQuestPanel.class, remap = false)
public interface ViewQuestPanelAccessor {

    @Accessor("quest")
    Quest superiorQuests$getQuest();
}
