// Stand-in for FTB Quests' ChapterGroup: a titled group of chapters; the group without a title is the default one.
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.List;

public class ChapterGroup extends QuestObjectBase {
    private final List<Chapter> chapters = new ArrayList<>();

    public ChapterGroup(long id, String title) {
        super(id, title);
    }

    public List<Chapter> getChapters() {
        return this.chapters;
    }

    public List<Chapter> getVisibleChapters(TeamData data) {
        return this.chapters.stream().filter(chapter -> chapter.isVisible(data)).toList();
    }

    public boolean isDefaultGroup() {
        return getTitle().getString().isEmpty();
    }
}
