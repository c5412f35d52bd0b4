/*
 * While embedded rendering is active, ViewQuestPanel builds its task and reward slots at the size
 * from EmbeddedQuestUiSettings. Otherwise it keeps the value written in addWidgets.
 */
package com.aldavel.quests.mixin.ftbquests;

import com.aldavel.quests.client.hook.EmbeddedQuestRenderContext;
import com.aldavel.quests.client.widget.EmbeddedQuestUiSettings;

import dev.ftb.mods.ftbquests.client.gui.quests.ViewQuestPanel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Overrides the 18px slot size used by {@link ViewQuestPanel#addWidgets()} when embedded.
 */
@Mixin(value = ViewQuestPanel.class, remap = false, priority = 2000)
public abstract class ViewQuestPanelMixin {

    /**
     * ModifyConstant with no ordinal replaces each int literal 18 in addWidgets, so every use of
     * that value there changes together.
     */
    @ModifyConstant(method = "addWidgets", constant = @Constant(intValue = 18))
    private int superiorQuests$overrideEmbeddedTaskRewardSlotSize(int original) {
        if (!EmbeddedQuestRenderContext.isActive()) {
            return original;
        }
        return EmbeddedQuestUiSettings.getSlotSize();
    }
}
