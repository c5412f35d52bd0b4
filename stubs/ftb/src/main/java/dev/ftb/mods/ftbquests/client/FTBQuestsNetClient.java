// Stand-in for FTB Quests' FTBQuestsNetClient: what the client does with the server's progress packets, applying
// them to the local team's data (the `complete ID` and `progress TASK VALUE` commands send them).
package dev.ftb.mods.ftbquests.client;

import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;

import java.util.Date;
import java.util.UUID;

public class FTBQuestsNetClient {
    /** Completes a task, a quest (all its tasks) or a chapter (all its quests) for the team. */
    public static void objectCompleted(UUID teamId, long id, Date time) {
        // The time argument is ignored in this stub; FTB Quests keeps it as the moment the object
        // was completed.
        TeamData data = teamData(teamId);
        QuestObjectBase object = data == null ? null : ClientQuestFile.INSTANCE.getBase(id);
        if (object != null) {
            complete(data, object);
            System.out.println("completed: " + id);
        }
    }

    public static void updateTaskProgress(UUID teamId, long taskId, long progress) {
        TeamData data = teamData(teamId);
        Task task = data == null ? null : ClientQuestFile.INSTANCE.getTask(taskId);
        if (task != null) {
            data.setProgress(task, progress);
            System.out.println("progress: " + taskId + " = " + data.getProgress(task));
        }
    }

    private static TeamData teamData(UUID teamId) {
        ClientQuestFile file = ClientQuestFile.INSTANCE;
        return file != null && file.selfTeamData != null && file.selfTeamData.getTeamId().equals(teamId) ? file.selfTeamData : null;
    }

    private static void complete(TeamData data, QuestObjectBase object) {
        if (object instanceof Task task) {
            data.setProgress(task, task.getMaxProgress());
        } else if (object instanceof Quest quest) {
            quest.getTasks().forEach(task -> complete(data, task));
        } else if (object instanceof Chapter chapter) {
            chapter.getQuests().forEach(quest -> complete(data, quest));
        }
    }
}
