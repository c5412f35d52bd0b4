// Stand-in for FTB Quests' ChapterImageButton: a chapter image on the map, drawn as its coloured rectangle; it takes
// the presses made over it.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbquests.quest.ChapterImage;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class ChapterImageButton extends Button {
    final ChapterImage image;

    public ChapterImageButton(Panel panel, ChapterImage image) {
        super(panel, Component.m_237113_(""), image.icon());
        this.image = image;
    }

    @Override
    public boolean checkMouseOver(int mouseX, int mouseY) {
        return super.checkMouseOver(mouseX, mouseY);
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        this.icon.draw(graphics, x, y, w, h);
    }

    @Override
    public void onClicked(MouseButton button) {
    }

    @Override
    public void addMouseOverText(TooltipList list) {
    }
}
