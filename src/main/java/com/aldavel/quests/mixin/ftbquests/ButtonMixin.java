/*
 * Replaces the drawIcon call inside Button.draw. While the embedded context is active, a
 * TaskButton's icon is drawn square at the size EmbeddedQuestUiSettings gives for the box and
 * centred in that box. Every other button, and every button outside the context, gets the original
 * call with the original arguments.
 */
package com.aldavel.quests.mixin.ftbquests;

import com.aldavel.quests.client.hook.EmbeddedQuestRenderContext;
import com.aldavel.quests.client.widget.EmbeddedQuestUiSettings;

import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftbquests.client.gui.quests.TaskButton;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = Button.class, remap = false, priority = 2000)
public abstract class ButtonMixin {
    @Redirect(
            method = "draw",
            at = @At(
                    value = "INVOKE",
                    target = "Ldev/ftb/mods/ftblibrary/ui/Button;drawIcon(Lnet/minecraft/client/gui/GuiGraphics;Ldev/ftb/mods/ftblibrary/ui/Theme;IIII)V"))
    private void superiorQuests$redirectEmbeddedTaskIconDraw(Button button, GuiGraphics graphics, Theme theme, int x, int y, int width, int height) {
        if (!EmbeddedQuestRenderContext.isActive() || !(button instanceof TaskButton)) {
            button.drawIcon(graphics, theme, x, y, width, height);
            return;
        }

        // Scale the task icon and keep it centred in its box
        int iconSize = EmbeddedQuestUiSettings.iconSizeForBox(width, height, Math.min(width, height));
        // With the default scale, a 20 by 20 box gets an 18 pixel icon at an offset of 1 on each
        // axis. When the difference is odd, integer division puts the extra pixel on the right or
        // bottom. When the icon is larger than the box, the offset is negative and the icon
        // overhangs on every side.
        int adjustedX = x + (width - iconSize) / 2;
        int adjustedY = y + (height - iconSize) / 2;
        button.drawIcon(graphics, theme, adjustedX, adjustedY, iconSize, iconSize);
    }
}
