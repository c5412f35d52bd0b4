/*
 * Exposes private QuestScreen fields to other code, which reaches them by casting a QuestScreen to
 * this interface. The fields are the chapter panel, the selected chapter, the scroll extents and
 * the zoom, which can be read and written. The grabbed mouse button can only be written.
 */
package com.aldavel.quests.mixin.ftbquests;

import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Chapter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = QuestScreen.class, remap = false)
public interface QuestScreenAccessor {

    @Accessor("chapterPanel")
    ChapterPanel superiorQuests$getChapterPanel();

    @Accessor("selectedChapter")
    Chapter superiorQuests$getSelectedChapter();

    @Accessor("scrollWidth")
    double superiorQuests$getScrollWidth();

    @Accessor("scrollHeight")
    double superiorQuests$getScrollHeight();

    @Accessor("zoom")
    int superiorQuests$getZoom();

    /**
     * The zoom getter and setter share the field name, so reads and writes act on the same field
     * that QuestScreenZoomMixin shadows.
     */
    @Accessor("zoom")
    void superiorQuests$setZoom(int zoom);

    @Accessor("grabbed")
    void superiorQuests$setGrabbed(MouseButton button);
}
