/*
 * While the embedded context is active, the expand-chapters button neither draws nor updates its
 * mouse-over state, because both injections cancel at the method head. Canceling updateMouseOver
 * leaves the button's stored hover state as it was before the context became active.
 */
package com.aldavel.quests.mixin.ftbquests;

import com.aldavel.quests.client.hook.EmbeddedQuestRenderContext;

import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftbquests.client.gui.quests.ExpandChaptersButton;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ExpandChaptersButton.class, remap = false, priority = 2000)
public abstract class ExpandChaptersButtonMixin {
    @Inject(method = "draw", at = @At("HEAD"), cancellable = true)
    private void superiorQuests$hideDrawInEmbedded(GuiGraphics graphics, Theme theme, int x, int y, int width, int height, CallbackInfo ci) {
        if (!EmbeddedQuestRenderContext.isActive()) {
            return;
        }
        ci.cancel();
    }

    @Inject(method = "updateMouseOver", at = @At("HEAD"), cancellable = true)
    private void superiorQuests$disableHoverInEmbedded(int mouseX, int mouseY, CallbackInfo ci) {
        if (!EmbeddedQuestRenderContext.isActive()) {
            return;
        }
        ci.cancel();
    }
}
