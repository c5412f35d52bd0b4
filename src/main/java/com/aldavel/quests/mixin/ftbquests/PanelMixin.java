/*
 * While the embedded context is active, any panel that is a ViewQuestPanel or is nested inside one
 * has its only-render-widgets-inside flag turned off for its draw call and set back afterwards.
 * Two per-instance fields added to Panel carry this: a depth counter for re-entrant draws and the
 * flag value to restore. The TAIL hook checks only the counter, not the context, so a draw that
 * began inside the context still restores the flag if the context ends during it.
 */
package com.aldavel.quests.mixin.ftbquests;

import com.aldavel.quests.client.hook.EmbeddedQuestRenderContext;

import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftbquests.client.gui.quests.ViewQuestPanel;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Panel.class, remap = false, priority = 2000)
public abstract class PanelMixin {
    /**
     * Counts the nested draws on this panel that passed the HEAD checks; zero means no embedded
     * draw is in progress.
     */
    @Unique
    private int superiorQuests$embeddedDrawDepth;

    /**
     * The flag as read on the outermost embedded draw, written back when the counter drops to
     * zero.
     */
    @Unique
    private boolean superiorQuests$embeddedRestoreOnlyRenderWidgetsInside;

    @Inject(method = "draw", at = @At("HEAD"))
    private void superiorQuests$disableNestedScissorInEmbedded(GuiGraphics graphics, Theme theme, int x, int y, int width, int height, CallbackInfo ci) {
        if (!EmbeddedQuestRenderContext.isActive()) {
            return;
        }

        Panel panel = (Panel) (Object) this;
        if (!superiorQuests$isViewQuestPanelTree(panel)) {
            return;
        }

        // Remember the original flag only on the outermost draw so re-entrant draws restore it once
        if (superiorQuests$embeddedDrawDepth == 0) {
            superiorQuests$embeddedRestoreOnlyRenderWidgetsInside = panel.getOnlyRenderWidgetsInside();
            // The setter is called only when the flag was true; when it was false no change is
            // needed, and the restore writes false back.
            if (superiorQuests$embeddedRestoreOnlyRenderWidgetsInside) {
                panel.setOnlyRenderWidgetsInside(false);
            }
        }
        superiorQuests$embeddedDrawDepth++;
    }

    @Inject(method = "draw", at = @At("TAIL"))
    private void superiorQuests$restoreNestedScissorAfterEmbedded(GuiGraphics graphics, Theme theme, int x, int y, int width, int height, CallbackInfo ci) {
        // Draws that skipped the HEAD branch never raised the counter, so they must not lower it,
        // and this keeps the counter from going negative.
        if (superiorQuests$embeddedDrawDepth <= 0) {
            return;
        }

        superiorQuests$embeddedDrawDepth--;
        if (superiorQuests$embeddedDrawDepth == 0) {
            ((Panel) (Object) this).setOnlyRenderWidgetsInside(superiorQuests$embeddedRestoreOnlyRenderWidgetsInside);
        }
    }

    @Unique
    private static boolean superiorQuests$isViewQuestPanelTree(Panel panel) {
        Panel current = panel;
        while (current != null) {
            if (current instanceof ViewQuestPanel) {
                return true;
            }
            current = current.getParent();
        }
        return false;
    }
}
