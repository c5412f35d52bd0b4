// Stand-in for Certain Questing Additions' mixin on FTB Quests' QuestScreen: gives each quest screen a zoom animator
// starting at its zoom, and the flag saying whether that animator is running.
package ru.hollowhorizon.additions.questing.mixin;

import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.hollowhorizon.additions.questing.client.Animator;

@Mixin(value = QuestScreen.class, remap = false)
public abstract class QuestScreenMixin {
    @Shadow
    private int zoom;

    private Animator hollow$zoomAnimator;
    private boolean hollow$zoomAnimating;

    @Inject(method = "<init>", at = @At("TAIL"))
    private void hollow$createZoomAnimator(CallbackInfo ci) {
        this.hollow$zoomAnimator = new Animator(this.zoom);
    }
}
