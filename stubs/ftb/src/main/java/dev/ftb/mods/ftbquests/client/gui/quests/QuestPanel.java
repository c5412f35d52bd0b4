// Stand-in for FTB Quests' QuestPanel: the map of the selected chapter, a button per visible quest and one per
// chapter image, placed at their map position times the zoom; the map scrolls, and its size at the zoom is the
// quest screen's scrollWidth and scrollHeight. Editors see a yellow bar and get a menu on a right press.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.ChapterImage;
import dev.ftb.mods.ftbquests.quest.Quest;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;

public class QuestPanel extends Panel {
    private final QuestScreen questScreen;

    public QuestPanel(QuestScreen questScreen) {
        super(questScreen);
        this.questScreen = questScreen;
    }

    @Override
    public void addWidgets() {
        Chapter chapter = this.questScreen.selectedChapter;
        if (chapter == null) {
            return;
        }
        for (ChapterImage image : chapter.getImages()) {
            add(new ChapterImageButton(this, image));
        }
        for (Quest quest : chapter.getQuests()) {
            if (quest.isVisible(this.questScreen.file.selfTeamData)) {
                add(new QuestButton(this, this.questScreen, quest));
            }
        }
    }

    /** Lays the buttons out at the zoom, with one map unit of margin around them. */
    @Override
    public void alignWidgets() {
        double minX = 0.0D;
        double minY = 0.0D;
        double maxX = 0.0D;
        double maxY = 0.0D;
        boolean first = true;
        for (Widget widget : this.widgets) {
            double[] r = mapRect(widget);
            minX = first ? r[0] : Math.min(minX, r[0]);
            minY = first ? r[1] : Math.min(minY, r[1]);
            maxX = first ? r[0] + r[2] : Math.max(maxX, r[0] + r[2]);
            maxY = first ? r[1] + r[3] : Math.max(maxY, r[1] + r[3]);
            first = false;
        }
        int zoom = this.questScreen.getZoom();
        minX -= 1.0D;
        minY -= 1.0D;
        this.questScreen.scrollWidth = (maxX + 1.0D - minX) * zoom;
        this.questScreen.scrollHeight = (maxY + 1.0D - minY) * zoom;
        for (Widget widget : this.widgets) {
            double[] r = mapRect(widget);
            widget.setPosAndSize((int) Math.round((r[0] - minX) * zoom), (int) Math.round((r[1] - minY) * zoom),
                (int) Math.round(r[2] * zoom), (int) Math.round(r[3] * zoom));
        }
    }

    /** Top-left corner and size in map units. */
    private static double[] mapRect(Widget widget) {
        if (widget instanceof QuestButton button) {
            return new double[]{button.quest.x - 0.5D, button.quest.y - 0.5D, 1.0D, 1.0D};
        }
        ChapterImage image = ((ChapterImageButton) widget).image;
        return new double[]{image.x() - image.width() / 2.0D, image.y() - image.height() / 2.0D, image.width(), image.height()};
    }

    /** Lays out again at the zoom and centres the map. */
    @Override
    public void resetScroll() {
        alignWidgets();
        setScrollX((this.questScreen.scrollWidth - this.width) / 2.0D);
        setScrollY((this.questScreen.scrollHeight - this.height) / 2.0D);
    }

    /** Runs the action, then puts the same point of the map back in the middle of the panel. */
    public void withPreservedPos(Consumer<QuestPanel> action) {
        double fx = this.questScreen.scrollWidth <= 0.0D ? 0.5D : (getScrollX() + this.width / 2.0D) / this.questScreen.scrollWidth;
        double fy = this.questScreen.scrollHeight <= 0.0D ? 0.5D : (getScrollY() + this.height / 2.0D) / this.questScreen.scrollHeight;
        action.accept(this);
        setScrollX(fx * this.questScreen.scrollWidth - this.width / 2.0D);
        setScrollY(fy * this.questScreen.scrollHeight - this.height / 2.0D);
    }

    /** Drags the map, kept inside its extent (centred when it is smaller than the panel). */
    void scrollBy(double dragX, double dragY) {
        setScrollX(limit(getScrollX() - dragX, this.questScreen.scrollWidth, this.width));
        setScrollY(limit(getScrollY() - dragY, this.questScreen.scrollHeight, this.height));
    }

    private static double limit(double scroll, double content, int size) {
        return content > size ? Math.max(0.0D, Math.min(scroll, content - size)) : (content - size) / 2.0D;
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        drawOffsetBackground(graphics, theme, x, y, w, h);
        super.draw(graphics, theme, x, y, w, h);
        if (this.questScreen.file.canEdit()) {
            graphics.m_280509_(x, y, x + w, y + 2, 0xFFFFD800);
        }
    }

    /** The map's backdrop: a dark fill with grid lines a map unit apart that move with the scroll. */
    public void drawOffsetBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        graphics.m_280509_(x, y, x + w, y + h, 0xFF1B1F2A);
        int step = Math.max(2, this.questScreen.getZoom());
        for (int gx = x + Math.floorMod(-(int) getScrollX(), step); gx < x + w; gx += step) {
            graphics.m_280509_(gx, y, gx + 1, y + h, 0xFF262C3A);
        }
        for (int gy = y + Math.floorMod(-(int) getScrollY(), step); gy < y + h; gy += step) {
            graphics.m_280509_(x, gy, x + w, gy + 1, 0xFF262C3A);
        }
    }

    @Override
    public boolean mousePressed(MouseButton button) {
        if (super.mousePressed(button)) {
            return true;
        }
        if (button == MouseButton.RIGHT && isMouseOver() && this.questScreen.file.canEdit()) {
            System.out.println("quest editor: menu");
            return true;
        }
        return false;
    }
}
