// Stand-in for FTB Quests' ExpandChaptersButton: the button on the chapter list that expands or collapses it.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class ExpandChaptersButton extends Button {
    private final ChapterPanel chapterPanel;

    public ExpandChaptersButton(ChapterPanel chapterPanel) {
        super(chapterPanel, Component.m_237113_("Chapters"), Icon.empty());
        this.chapterPanel = chapterPanel;
    }

    @Override
    public void onClicked(MouseButton button) {
        this.chapterPanel.setExpanded(!this.chapterPanel.isExpanded());
        this.chapterPanel.refreshWidgets();
    }

    /** Three bars. */
    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        graphics.m_280509_(x, y, x + w, y + h, isMouseOver() ? 0xFF5A6078 : 0xFF343A4C);
        for (int i = 0; i < 3; i++) {
            graphics.m_280509_(x + 3, y + 4 + i * 4, x + w - 3, y + 6 + i * 4, 0xFFE0E0E0);
        }
    }

    @Override
    public void updateMouseOver(int mouseX, int mouseY) {
        super.updateMouseOver(mouseX, mouseY);
    }
}
