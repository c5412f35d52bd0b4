// Stand-in for FTB Quests' QuestScreen: the quest book. The map of the selected chapter (QuestPanel), the chapter
// list (ChapterPanel) and the open quest's detail (ViewQuestPanel). A left press on empty map grabs it and drags pan
// it; the wheel zooms the map (16 at first, 4..28); clicking a quest opens it.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;

import java.util.List;

import net.minecraft.util.Mth;

public class QuestScreen extends BaseScreen {
    final ClientQuestFile file;
    ChapterPanel chapterPanel;
    Chapter selectedChapter;
    double scrollWidth;
    double scrollHeight;
    private int zoom = 16;
    private MouseButton grabbed;
    public final QuestPanel questPanel;
    public final ViewQuestPanel viewQuestPanel;

    public QuestScreen(ClientQuestFile file) {
        this.file = file;
        this.chapterPanel = new ChapterPanel(this);
        this.questPanel = new QuestPanel(this);
        this.viewQuestPanel = new ViewQuestPanel(this);
        List<Chapter> chapters = file.getVisibleChapters(file.selfTeamData);
        this.selectedChapter = chapters.isEmpty() ? null : chapters.get(0);
    }

    int getZoom() {
        return this.zoom;
    }

    @Override
    public void addWidgets() {
        add(this.questPanel);
        add(this.chapterPanel);
        add(this.viewQuestPanel);
    }

    /** Sized to the window, with the map centred. */
    @Override
    public void initGui() {
        super.initGui();
        this.questPanel.resetScroll();
    }

    /** The map sits right of the collapsed chapter list; the list and the detail place themselves. */
    @Override
    public void alignWidgets() {
        this.questPanel.setPosAndSize(ChapterPanel.COLLAPSED_WIDTH, 0, this.width - ChapterPanel.COLLAPSED_WIDTH, this.height);
    }

    public void addZoom(double up) {
        int next = Mth.m_14045_(this.zoom + (up > 0.0D ? 4 : up < 0.0D ? -4 : 0), 4, 28);
        if (next != this.zoom) {
            this.zoom = next;
            this.grabbed = null;
            this.questPanel.withPreservedPos(Panel::refreshWidgets);
        }
    }

    public void selectChapter(Chapter chapter) {
        this.selectedChapter = chapter;
        this.questPanel.refreshWidgets();
        this.questPanel.resetScroll();
        this.chapterPanel.refreshWidgets();
    }

    /** Shows the quest: selects its chapter, views it, and opens the quest book. */
    public void open(Quest quest) {
        if (quest.getChapter() != this.selectedChapter) {
            selectChapter(quest.getChapter());
        }
        this.viewQuestPanel.setViewedQuest(quest);
        System.out.println("quest opened: " + quest.getTitle().getString());
        this.openGui();
    }

    public void closeQuest() {
        this.viewQuestPanel.setViewedQuest(null);
    }

    public boolean isViewingQuest() {
        return this.viewQuestPanel.getViewedQuest() != null;
    }

    public void refreshViewQuestPanel() {
        this.viewQuestPanel.refreshWidgets();
    }

    public void refreshChapterPanel() {
        this.chapterPanel.refreshWidgets();
    }

    /** With a quest open, a press beside its detail closes it. */
    @Override
    public boolean mousePressed(MouseButton button) {
        if (isViewingQuest()) {
            if (this.viewQuestPanel.isMouseOver()) {
                this.viewQuestPanel.mousePressed(button);
            } else {
                closeQuest();
            }
            return true;
        }
        if (super.mousePressed(button)) {
            return true;
        }
        if (button == MouseButton.LEFT && this.questPanel.isMouseOver()) {
            this.grabbed = button;
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(int button, double dragX, double dragY) {
        if (this.grabbed == null) {
            return super.mouseDragged(button, dragX, dragY);
        }
        this.questPanel.scrollBy(dragX, dragY);
        return true;
    }

    @Override
    public void mouseReleased(MouseButton button) {
        this.grabbed = null;
        super.mouseReleased(button);
    }

    @Override
    public boolean mouseScrolled(double scroll) {
        if (!isViewingQuest()) {
            addZoom(scroll);
        }
        return true;
    }

    @Override
    public void addMouseOverText(TooltipList list) {
        if (!isViewingQuest()) {
            super.addMouseOverText(list);
        } else if (this.viewQuestPanel.isMouseOver()) {
            this.viewQuestPanel.addMouseOverText(list);
        }
    }
}
