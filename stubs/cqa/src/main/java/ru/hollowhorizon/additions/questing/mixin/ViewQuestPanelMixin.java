// Stand-in for Certain Questing Additions' mixin on FTB Quests' ViewQuestPanel: a quest detail is drawn with the
// panel animation when PANEL_ANIMATION is on. The stand-in's animation is a printed line each time a draw finds
// that setting switched since the last draw.
package ru.hollowhorizon.additions.questing.mixin;

import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftbquests.client.gui.quests.ViewQuestPanel;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.hollowhorizon.additions.questing.config.QuestAnimationsConfig;

@Mixin(value = ViewQuestPanel.class, remap = false)
public abstract class ViewQuestPanelMixin {
    private static Object hollow$lastPanelAnimation;

    @Inject(method = "draw", at = @At("HEAD"))
    private void hollow$animatePanel(GuiGraphics graphics, Theme theme, int x, int y, int width, int height, CallbackInfo ci) {
        Object panelAnimation = QuestAnimationsConfig.PANEL_ANIMATION.get();
        if (!panelAnimation.equals(hollow$lastPanelAnimation)) {
            hollow$lastPanelAnimation = panelAnimation;
            System.out.println("cqa panel animation: " + (Boolean.TRUE.equals(panelAnimation) ? "on" : "off"));
        }
    }
}
