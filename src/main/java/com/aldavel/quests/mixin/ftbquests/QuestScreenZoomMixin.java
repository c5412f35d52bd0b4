/*
 * Replaces QuestScreen's addZoom with its own stepping while embedded, and keeps the original
 * method otherwise. The scroll amount is scaled, and its fractional part is carried between calls.
 * A whole-number change updates the shadowed zoom and clears the grab. It then refreshes the quest
 * panel's widgets at their current position and passes the new zoom to the CQA compatibility
 * layer.
 */
package com.aldavel.quests.mixin.ftbquests;

import com.aldavel.quests.client.compat.CqaQuestingAdditionsCompat;
import com.aldavel.quests.client.hook.EmbeddedQuestRenderContext;

import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestPanel;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;

import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = QuestScreen.class, remap = false, priority = 2000)
public abstract class QuestScreenZoomMixin {

    private static final int EMBEDDED_MIN_ZOOM = 2;
    private static final int EMBEDDED_MAX_ZOOM = 256;
    private static final double ZOOM_SCALE = 4.0D;

    @Shadow
    private int zoom;

    @Shadow
    private MouseButton grabbed;

    @Shadow
    @Final
    public QuestPanel questPanel;

    /**
     * This field keeps the fractional scroll that has not yet made a whole zoom step, so small
     * wheel deltas add up across calls.
     */
    private double superiorQuests$embeddedZoomRemainder;

    @Inject(method = "addZoom", at = @At("HEAD"), cancellable = true)
    private void superiorQuests$overrideEmbeddedZoom(double scroll, CallbackInfo ci) {
        if (!EmbeddedQuestRenderContext.isActive()) {
            return;
        }

        int previous = zoom;
        // For example, scroll 0.3 gives 1.2: the step is 1 and 0.2 carries over. The cast
        // truncates toward zero, so -1.2 gives a step of -1 and keeps -0.2.
        double scaledAmount = scroll * ZOOM_SCALE + superiorQuests$embeddedZoomRemainder;
        int zoomDelta = (int) scaledAmount;
        superiorQuests$embeddedZoomRemainder = scaledAmount - zoomDelta;
        // A sub-step scroll still cancels the original method, so it only adds to the remainder.
        if (zoomDelta == 0) {
            ci.cancel();
            return;
        }
        int next = Mth.m_14045_(zoom + zoomDelta, EMBEDDED_MIN_ZOOM, EMBEDDED_MAX_ZOOM);

        if (previous != next) {
            zoom = next;
            grabbed = null;
            questPanel.withPreservedPos(Panel::refreshWidgets);
            CqaQuestingAdditionsCompat.syncEmbeddedZoom((QuestScreen) (Object) this, next);
        } else {
            // If the bounded result equals the current zoom, the carried fraction is dropped so it
            // cannot build up while at a limit.
            superiorQuests$embeddedZoomRemainder = 0.0D;
        }
        ci.cancel();
    }
}
