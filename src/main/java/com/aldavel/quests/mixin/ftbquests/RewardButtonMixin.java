/*
 * Re-centres reward icons inside their boxes while embedded rendering is active. Normally the draw
 * call passes through unchanged. In embedded mode, EmbeddedQuestUiSettings chooses a square icon
 * size from the box, and the icon is drawn at that size, offset by half the leftover space on each
 * axis.
 */
package com.aldavel.quests.mixin.ftbquests;

import com.aldavel.quests.client.hook.EmbeddedQuestRenderContext;
import com.aldavel.quests.client.widget.EmbeddedQuestUiSettings;

import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftbquests.client.gui.quests.RewardButton;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = RewardButton.class, remap = false, priority = 2000)
public abstract class RewardButtonMixin {

    @Redirect(
            method = "draw",
            at = @At(value = "INVOKE", target = "Ldev/ftb/mods/ftbquests/client/gui/quests/RewardButton;drawIcon(Lnet/minecraft/client/gui/GuiGraphics;Ldev/ftb/mods/ftblibrary/ui/Theme;IIII)V"))
    private void superiorQuests$redirectEmbeddedRewardIconDraw(
            RewardButton rewardButton,
            GuiGraphics graphics,
            Theme theme,
            int x,
            int y,
            int w,
            int h) {
        if (!EmbeddedQuestRenderContext.isActive()) {
            rewardButton.drawIcon(graphics, theme, x, y, w, h);
            return;
        }

        // The smaller side is passed as the third argument, along with the full box.
        int iconSize = EmbeddedQuestUiSettings.iconSizeForBox(w, h, Math.min(w, h));
        // For example, with w=20 and h=16, if the chosen size is 12, the icon is drawn at x+4, y+2
        // as a 12 by 12 square. Integer division puts any odd leftover pixel on the right or
        // bottom.
        int adjustedX = x + (w - iconSize) / 2;
        int adjustedY = y + (h - iconSize) / 2;
        rewardButton.drawIcon(graphics, theme, adjustedX, adjustedY, iconSize, iconSize);
    }
}
