/*
 * Stops QuestScreen from opening itself as a standalone GUI while embedded rendering is active,
 * and passes the openGui call through otherwise.
 */
package com.aldavel.quests.mixin.ftbquests;

import com.aldavel.quests.client.hook.EmbeddedQuestRenderContext;

import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = QuestScreen.class, remap = false, priority = 2000)
public abstract class QuestScreenOpenMixin {

    /**
     * With require = 0, a target method that is not found does not fail the mixin, so either
     * listed method may be missing without error.
     */
    @Redirect(
            method = {
                    "open",
                    "lambda$openQuestSelectionGUI$19"
            },
            at = @At(value = "INVOKE", target = "Ldev/ftb/mods/ftbquests/client/gui/quests/QuestScreen;openGui()V"),
            require = 0)
    private void superiorQuests$blockOpenGuiWhileEmbedded(QuestScreen instance) {
        // Returning without calling openGui drops the request entirely; nothing queues it for
        // later.
        if (EmbeddedQuestRenderContext.isActive()) {
            return;
        }
        instance.openGui();
    }
}
