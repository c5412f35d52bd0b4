// Stand-in for FTB Quests' ChapterImage: a picture placed on a chapter's map (centre x, y and size in map units).
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftblibrary.icon.Icon;

public record ChapterImage(double x, double y, double width, double height, Icon icon) {
}
