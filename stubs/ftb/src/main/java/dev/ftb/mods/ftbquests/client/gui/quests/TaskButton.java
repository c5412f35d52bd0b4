// Stand-in for FTB Quests' TaskButton: a task's slot in the quest detail, drawn by Button.draw with the task's icon;
// its tooltip gives the task and its progress.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;

import net.minecraft.network.chat.Component;

public class TaskButton extends Button {
    private final Task task;

    public TaskButton(Panel panel, Task task) {
        super(panel, task.getTitle(), task.getIcon());
        this.task = task;
    }

    /**
     * Does nothing here; in FTB Quests the task handles presses.
     */
    @Override
    public void onClicked(MouseButton button) {
    }

    @Override
    public void addMouseOverText(TooltipList list) {
        TeamData data = ClientQuestFile.INSTANCE.selfTeamData;
        list.add(this.title);
        list.add(Component.m_237113_(this.task.formatProgress(data, data.getProgress(this.task)) + "/" + this.task.formatMaxProgress()));
    }
}
