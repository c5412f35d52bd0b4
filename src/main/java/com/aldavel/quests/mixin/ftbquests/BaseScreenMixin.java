/*
 * While EmbeddedQuestRenderContext reports active, openGui is canceled at its head when the screen
 * is a QuestScreen, so the call has no effect. Other BaseScreen subclasses, and any call made
 * outside that context, run the original method.
 */
package com.aldavel.quests.mixin.ftbquests;

import com.aldavel.quests.client.hook.EmbeddedQuestRenderContext;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BaseScreen.class, remap = false, priority = 2000)
public abstract class BaseScreenMixin {
    @Inject(method = "openGui", at = @At("HEAD"), cancellable = true)
    private void superiorQuests$preventQuestScreenPopupInEmbedded(CallbackInfo ci) {
        if (!EmbeddedQuestRenderContext.isActive()) {
            return;
        }
        // The cast to Object lets the instanceof check compile, since the mixin class itself has
        // no type relation to QuestScreen.
        if ((Object) this instanceof QuestScreen) {
            ci.cancel();
        }
    }
}
