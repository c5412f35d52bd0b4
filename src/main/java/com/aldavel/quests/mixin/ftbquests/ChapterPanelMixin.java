package com.aldavel.quests.mixin.ftbquests;

import com.aldavel.quests.client.hook.EmbeddedQuestRenderContext;

import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ChapterPanel.class, remap = false, priority = 2000)
public abstract class ChapterPanelMixin {
    /**
     * The chapter list is hidden in the embedded view. Both hover checks are also suppressed so
     * the invisible panel cannot react to the mouse.
     */
    @Inject(method = "draw", at = @At("HEAD"), cancellable = true)
    private void superiorQuests$hideDrawInEmbedded(GuiGraphics graphics, Theme theme, int x, int y, int width, int height, CallbackInfo ci) {
        if (!EmbeddedQuestRenderContext.isActive()) {
            return;
        }
        ci.cancel();
    }

    @Inject(method = "checkMouseOver", at = @At("HEAD"), cancellable = true)
    private void superiorQuests$disableMouseOverInEmbedded(int mouseX, int mouseY, CallbackInfoReturnable<Boolean> cir) {
        if (!EmbeddedQuestRenderContext.isActive()) {
            return;
        }
        cir.setReturnValue(false);
    }

    /**
     * Canceling the update leaves the panel's previous mouse-over state as it was, so a hover left
     * from the full quest screen is first cleared by one update, which checkMouseOver answers with
     * false; otherwise it would keep the map's tooltips from showing.
     */
    @Inject(method = "updateMouseOver", at = @At("HEAD"), cancellable = true)
    private void superiorQuests$disableMouseUpdateInEmbedded(int mouseX, int mouseY, CallbackInfo ci) {
        if (!EmbeddedQuestRenderContext.isActive() || ((ChapterPanel) (Object) this).isMouseOver()) {
            return;
        }
        ci.cancel();
    }
}
