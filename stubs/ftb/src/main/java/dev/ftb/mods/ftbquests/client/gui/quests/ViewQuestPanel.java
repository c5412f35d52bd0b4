// Stand-in for FTB Quests' ViewQuestPanel: the open quest's detail, centred on the quest screen: its title, a row of
// task slots and a row of reward slots (18 pixels each).
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.Task;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The detail shows only the title, the task slots and the reward slots, unlike FTB Quests, whose
 * quest view also shows the quest's description text.
 */
public class ViewQuestPanel extends Panel {
    private static final int TASKS_TOP = 16;
    private static final int LABEL_HEIGHT = 12;
    private final QuestScreen questScreen;
    private Quest quest;
    private int rewardsTop;

    public ViewQuestPanel(QuestScreen questScreen) {
        super(questScreen);
        this.questScreen = questScreen;
    }

    public Quest getViewedQuest() {
        return this.quest;
    }

    public void setViewedQuest(Quest quest) {
        this.quest = quest;
        refreshWidgets();
    }

    /** Adds the slots and sizes the panel around them. */
    @Override
    public void addWidgets() {
        if (this.quest == null) {
            setPosAndSize(0, 0, 0, 0);
            return;
        }
        int slot = 18;
        int taskRight = 4;
        for (Task task : this.quest.getTasks()) {
            TaskButton button = new TaskButton(this, task);
            button.setPosAndSize(taskRight + 2, TASKS_TOP, slot, slot);
            add(button);
            taskRight += slot + 2;
        }
        this.rewardsTop = TASKS_TOP + slot + LABEL_HEIGHT;
        int rewardRight = 4;
        for (Reward reward : this.quest.getRewards()) {
            RewardButton button = new RewardButton(this, reward);
            button.setPosAndSize(rewardRight + 2, this.rewardsTop, slot, slot);
            add(button);
            rewardRight += slot + 2;
        }
        Font font = Minecraft.m_91087_().f_91062_;
        int w = Math.max(Math.max(taskRight, rewardRight) + 6, Math.max(font.m_92852_(this.quest.getTitle()), font.m_92895_("Rewards")) + 12);
        int h = this.rewardsTop + slot + 6;
        setPosAndSize((this.questScreen.width - w) / 2, (this.questScreen.height - h) / 2, w, h);
    }

    @Override
    public void alignWidgets() {
    }

    @Override
    public boolean checkMouseOver(int mouseX, int mouseY) {
        return this.quest != null && super.checkMouseOver(mouseX, mouseY);
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        if (this.quest == null) {
            return;
        }
        Font font = Minecraft.m_91087_().f_91062_;
        graphics.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF8090B0);
        graphics.m_280509_(x, y, x + w, y + h, 0xFF181C28);
        graphics.m_280614_(font, this.quest.getTitle(), x + 6, y + 4, 0xFFFFFFFF, false);
        graphics.m_280614_(font, Component.m_237113_("Rewards"), x + 6, y + this.rewardsTop - 10, 0xFFB0B8C8, false);
        super.draw(graphics, theme, x, y, w, h);
    }
}
