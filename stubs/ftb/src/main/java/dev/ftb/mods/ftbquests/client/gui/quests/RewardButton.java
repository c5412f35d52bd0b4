// Stand-in for FTB Quests' RewardButton: a reward's slot in the quest detail, gold while it waits to be claimed.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.reward.Reward;

import net.minecraft.client.gui.GuiGraphics;

public class RewardButton extends Button {
    private final Reward reward;

    public RewardButton(Panel panel, Reward reward) {
        super(panel, reward.getTitle(), reward.getIcon());
        this.reward = reward;
    }

    /**
     * A click does nothing in this stub, unlike FTB Quests, where clicking a reward that is ready
     * can claim it.
     */
    @Override
    public void onClicked(MouseButton button) {
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        TeamData data = ClientQuestFile.INSTANCE.selfTeamData;
        boolean unclaimed = data.isCompleted(this.reward.getQuest()) && !data.getClaimedRewards().contains(this.reward.getId());
        graphics.m_280509_(x, y, x + w, y + h, unclaimed ? 0xFFC8A030 : isMouseOver() ? 0xFF6A6A80 : 0xFF3A3A48);
        this.drawIcon(graphics, theme, x + 1, y + 1, w - 2, h - 2);
    }

    @Override
    public void drawIcon(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        this.icon.draw(graphics, x, y, w, h);
    }
}
