// Stand-in for FTB Quests' Chapter: a page of the quest map with an icon, its quests and its decorative images.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftblibrary.icon.Icon;

import java.util.ArrayList;
import java.util.List;

public class Chapter extends QuestObject {
    private final Icon icon;
    private final List<Quest> quests = new ArrayList<>();
    private final List<ChapterImage> images = new ArrayList<>();

    public Chapter(long id, String title, ChapterGroup group, Icon icon) {
        super(id, title);
        this.icon = icon;
        group.getChapters().add(this);
    }

    public Icon getIcon() {
        return this.icon;
    }

    public List<Quest> getQuests() {
        return this.quests;
    }

    public List<ChapterImage> getImages() {
        return this.images;
    }

    /** A chapter shows when the team can see at least one of its quests. */
    public boolean isVisible(TeamData data) {
        return this.quests.stream().anyMatch(quest -> quest.isVisible(data));
    }
}
