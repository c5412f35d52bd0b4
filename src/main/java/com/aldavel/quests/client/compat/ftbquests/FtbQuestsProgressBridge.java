/*
 * Receives quest-completion and task-progress notifications and maps each object id to its chapter
 * id through the client quest file. It acts only when the active widget is pinned outside the
 * inventory and is showing that chapter; then it marks the widget's pinned snapshot dirty for that
 * object. A chapter id of 0 serves throughout as "could not resolve" and stops the update.
 */
package com.aldavel.quests.client.compat.ftbquests;

import com.aldavel.quests.client.SuperiorQuestsClientEvents;
import com.aldavel.quests.client.widget.InventoryQuestWidgetController;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.task.Task;

import java.util.UUID;

public final class FtbQuestsProgressBridge {
    private FtbQuestsProgressBridge() {}

    /**
     * The widget checks come before the chapter lookup, so the quest file is not consulted while
     * nothing is pinned. The dirty call passes false here and true for task progress.
     */
    public static void onQuestObjectCompleted(UUID teamId, long questObjectId) {
        InventoryQuestWidgetController widget = SuperiorQuestsClientEvents.getActiveWidget();
        if (widget == null || !widget.isPinnedOutsideInventory()) {
            return;
        }

        long chapterId = resolveObjectChapterId(questObjectId);
        if (chapterId == 0L || !widget.isShowingChapter(chapterId)) {
            return;
        }

        widget.markPinnedSnapshotDirtyForQuestObject(questObjectId, false);
    }

    /**
     * Resolves only through a task lookup, so an id that is not a task yields 0 and is dropped.
     */
    public static void onTaskProgressUpdated(UUID teamId, long taskId, long progress) {
        InventoryQuestWidgetController widget = SuperiorQuestsClientEvents.getActiveWidget();
        if (widget == null || !widget.isPinnedOutsideInventory()) {
            return;
        }

        long chapterId = resolveTaskChapterId(taskId);
        if (chapterId == 0L || !widget.isShowingChapter(chapterId)) {
            return;
        }

        widget.markPinnedSnapshotDirtyForQuestObject(taskId, true);
    }

    /**
     * Accepts a chapter, task or quest id. A chapter returns its own id, a task goes through its
     * quest, and any other object type returns 0. For example, a task id resolves to
     * task.getQuest() and then to that quest's chapter id.
     */
    private static long resolveObjectChapterId(long questObjectId) {
        if (!ClientQuestFile.exists() || ClientQuestFile.INSTANCE == null || questObjectId == 0L) {
            return 0L;
        }
        Object object = ClientQuestFile.INSTANCE.getBase(questObjectId);
        if (object instanceof Chapter chapter) {
            return chapter.getId();
        }
        if (object instanceof Task task) {
            return resolveChapterId(task.getQuest());
        }
        if (object instanceof Quest quest) {
            return resolveChapterId(quest);
        }
        return 0L;
    }

    /**
     * Returns 0 when no quest file is loaded, the id is 0, or no task has that id.
     */
    private static long resolveTaskChapterId(long taskId) {
        if (!ClientQuestFile.exists() || ClientQuestFile.INSTANCE == null || taskId == 0L) {
            return 0L;
        }
        Task task = ClientQuestFile.INSTANCE.getTask(taskId);
        return task == null ? 0L : resolveChapterId(task.getQuest());
    }

    /**
     * A null quest and a quest without a chapter both map to the shared 0 sentinel.
     */
    private static long resolveChapterId(Quest quest) {
        if (quest == null) {
            return 0L;
        }
        Chapter chapter = quest.getChapter();
        return chapter == null ? 0L : chapter.getId();
    }
}
