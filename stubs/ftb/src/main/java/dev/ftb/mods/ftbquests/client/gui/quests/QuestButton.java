// Stand-in for FTB Quests' QuestButton: a quest on the map, framed green when completed, yellow when it can be
// started and grey when locked; its tooltip gives the title and the progress; a left click opens the quest.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class QuestButton extends Button {
    final Quest quest;
    private final QuestScreen questScreen;

    public QuestButton(QuestPanel panel, QuestScreen questScreen, Quest quest) {
        super(panel, quest.getTitle(), quest.getIcon());
        this.quest = quest;
        this.questScreen = questScreen;
    }

    @Override
    public void onClicked(MouseButton button) {
        if (button == MouseButton.LEFT) {
            this.questScreen.open(this.quest);
        }
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        TeamData data = this.questScreen.file.selfTeamData;
        int frame = data.isCompleted(this.quest) ? 0xFF3CB043 : data.canStartTasks(this.quest) ? 0xFFE0C040 : 0xFF707070;
        graphics.m_280509_(x, y, x + w, y + h, isMouseOver() ? 0xFFFFFFFF : frame);
        int inset = Math.max(1, w / 8);
        graphics.m_280509_(x + inset, y + inset, x + w - inset, y + h - inset, 0xFF10131A);
        this.icon.draw(graphics, x + 2 * inset, y + 2 * inset, w - 4 * inset, h - 4 * inset);
    }

    @Override
    public void addMouseOverText(TooltipList list) {
        list.add(this.title);
        list.add(Component.m_237113_("Progress: " + this.questScreen.file.selfTeamData.getRelativeProgress(this.quest) + "%"));
    }
}
