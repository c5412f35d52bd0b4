// Stand-in for FTB Quests' ChapterPanel: the chapter list at the quest screen's left edge; collapsed it is a strip
// with the ExpandChaptersButton, expanded it lists the visible chapters, and clicking one selects it.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.quest.Chapter;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class ChapterPanel extends Panel {
    static final int COLLAPSED_WIDTH = 20;
    private final QuestScreen questScreen;
    private boolean expanded;

    public ChapterPanel(QuestScreen questScreen) {
        super(questScreen);
        this.questScreen = questScreen;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public void addWidgets() {
        add(new ExpandChaptersButton(this));
        if (this.expanded) {
            // The chapters are listed flat, with no group headings, unlike FTB Quests, whose
            // chapter list shows chapters under their chapter groups.
            for (Chapter chapter : this.questScreen.file.getVisibleChapters(this.questScreen.file.selfTeamData)) {
                add(new ChapterButton(chapter));
            }
        }
    }

    @Override
    public void alignWidgets() {
        setPosAndSize(0, 0, this.expanded ? 120 : COLLAPSED_WIDTH, this.questScreen.height);
        this.widgets.get(0).setPosAndSize(2, 2, 16, 16);
        for (int i = 1; i < this.widgets.size(); i++) {
            this.widgets.get(i).setPosAndSize(2, 6 + i * 16, this.width - 4, 14);
        }
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        graphics.m_280509_(x, y, x + w, y + h, 0xF0202430);
        super.draw(graphics, theme, x, y, w, h);
    }

    @Override
    public boolean checkMouseOver(int mouseX, int mouseY) {
        return super.checkMouseOver(mouseX, mouseY);
    }

    @Override
    public void updateMouseOver(int mouseX, int mouseY) {
        super.updateMouseOver(mouseX, mouseY);
    }

    private class ChapterButton extends Button {
        private final Chapter chapter;

        ChapterButton(Chapter chapter) {
            super(ChapterPanel.this, chapter.getTitle(), chapter.getIcon());
            this.chapter = chapter;
        }

        @Override
        public void onClicked(MouseButton button) {
            ChapterPanel.this.questScreen.selectChapter(this.chapter);
        }

        @Override
        public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
            boolean selected = this.chapter == ChapterPanel.this.questScreen.selectedChapter;
            graphics.m_280509_(x, y, x + w, y + h, isMouseOver() ? 0xFF4A5068 : selected ? 0xFF3A4058 : 0xFF262A36);
            this.icon.draw(graphics, x + 2, y + 2, h - 4, h - 4);
            graphics.m_280614_(Minecraft.m_91087_().f_91062_, this.title, x + h + 2, y + 3, 0xFFFFFFFF, false);
        }
    }
}
