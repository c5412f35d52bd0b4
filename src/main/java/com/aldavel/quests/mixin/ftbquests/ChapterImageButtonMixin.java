/*
 * While the embedded context is active, chapter image buttons are taken out of view and out of hit
 * testing: draw is canceled at its head and checkMouseOver reports false. Outside the context,
 * both methods run unchanged.
 */
package com.aldavel.quests.mixin.ftbquests;

import com.aldavel.quests.client.hook.EmbeddedQuestRenderContext;

import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftbquests.client.gui.quests.ChapterImageButton;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ChapterImageButton.class, remap = false, priority = 2000)
public abstract class ChapterImageButtonMixin {
    @Inject(method = "checkMouseOver", at = @At("HEAD"), cancellable = true)
    private void superiorQuests$disableChapterImageHitboxInEmbedded(int mouseX, int mouseY, CallbackInfoReturnable<Boolean> cir) {
        if (!EmbeddedQuestRenderContext.isActive()) {
            return;
        }
        // Setting a return value on a cancellable CallbackInfoReturnable returns it at once, so
        // the original hit test never runs and the image can never be hovered.
        cir.setReturnValue(false);
    }

    @Inject(method = "draw", at = @At("HEAD"), cancellable = true)
    private void superiorQuests$hideChapterImagesInEmbedded(GuiGraphics graphics, Theme theme, int x, int y, int width, int height, CallbackInfo ci) {
        if (!EmbeddedQuestRenderContext.isActive()) {
            return;
        }
        ci.cancel();
    }
}
