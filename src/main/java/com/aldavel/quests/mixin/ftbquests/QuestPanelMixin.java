/*
 * Changes the quest panel only while EmbeddedQuestRenderContext reports active, and leaves normal
 * behaviour alone otherwise. After the panel lays out its widgets, it is stretched to cover the
 * whole owning screen. The offset background is skipped. Chapter images are hidden, and the edit
 * checks in drawing and mouse presses read as false. Each hook checks the context again on every
 * call, so the same panel switches back as soon as the context goes inactive.
 */
package com.aldavel.quests.mixin.ftbquests;

import com.aldavel.quests.client.hook.EmbeddedQuestRenderContext;

import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestPanel;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Chapter;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = QuestPanel.class, remap = false, priority = 2000)
public abstract class QuestPanelMixin {

    @Shadow
    @Final
    private QuestScreen questScreen;

    /**
     * This runs at the end of alignWidgets, so it replaces whatever position and size the normal
     * layout just set. Running earlier would let that layout overwrite it.
     */
    @Inject(method = "alignWidgets", at = @At("TAIL"))
    private void superiorQuests$expandPanelInEmbedded(CallbackInfo ci) {
        if (!EmbeddedQuestRenderContext.isActive()) {
            return;
        }
        ((QuestPanel) (Object) this).setPosAndSize(0, 0, questScreen.width, questScreen.height);
    }

    /**
     * Cancelling at the start skips the whole background draw; the parameters are only there to
     * match the target's signature.
     */
    @Inject(method = "drawOffsetBackground", at = @At("HEAD"), cancellable = true)
    private void superiorQuests$hideOffsetBackgroundInEmbedded(
            GuiGraphics graphics,
            Theme theme,
            int x,
            int y,
            int width,
            int height,
            CallbackInfo ci) {
        if (EmbeddedQuestRenderContext.isActive()) {
            ci.cancel();
        }
    }

    @Redirect(
            method = "addWidgets",
            at = @At(value = "INVOKE", target = "Ldev/ftb/mods/ftbquests/quest/Chapter;getImages()Ljava/util/List;"))
    private List<?> superiorQuests$hideChapterImagesInEmbedded(Chapter chapter) {
        // An empty list means addWidgets finds no chapter images to build widgets for.
        if (EmbeddedQuestRenderContext.isActive()) {
            return List.of();
        }
        return chapter.getImages();
    }

    @Redirect(
            method = "draw",
            at = @At(value = "INVOKE", target = "Ldev/ftb/mods/ftbquests/client/ClientQuestFile;canEdit()Z"))
    private boolean superiorQuests$disableEditorOverlayInEmbeddedDraw(ClientQuestFile file) {
        // A false result makes draw take its non-editor path, so no editor overlay is drawn in
        // embedded mode.
        if (EmbeddedQuestRenderContext.isActive()) {
            return false;
        }
        return file.canEdit();
    }

    @Redirect(
            method = "mousePressed",
            at = @At(value = "INVOKE", target = "Ldev/ftb/mods/ftbquests/client/ClientQuestFile;canEdit()Z"))
    private boolean superiorQuests$disableEditorInteractionsInEmbeddedPress(ClientQuestFile file) {
        // This uses the same check as the draw redirect, so mouse presses cannot start editor
        // actions while embedded.
        if (EmbeddedQuestRenderContext.isActive()) {
            return false;
        }
        return file.canEdit();
    }
}
