/*
 * Calls QuestWidgetDataProvider.snapshot() in this JVM through four states that build on one
 * another. With no player, the snapshot is empty. With a player and the example book loaded, the
 * team's pins give their two quests. A pin set holding only the id 1 still counts as a pinned
 * selection but yields the open quests. An empty pin set falls back to the same open quests, with
 * fromPinnedSelection false. The steps must keep this order, because each edits the pin set that
 * the next snapshot reads.
 */
package com.aldavel.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavel.quests.client.data.QuestWidgetDataProvider;
import com.aldavel.quests.client.data.QuestWidgetEntry;
import com.aldavel.quests.client.data.QuestWidgetSnapshot;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.junit.jupiter.api.Test;

/**
 * Job 11: QuestWidgetDataProvider.snapshot() on examples/questbook.json, whose team has finished
 * "First Steps" (reward unclaimed) and pinned it and "Iron Age". Open quests: "Stone Tools" and
 * "A Shelter" (after "First Steps") and "Coal"; "Secret Stash" is invisible, "Iron Age" and
 * "Into the Nether" wait on unfinished quests.
 */
class QuestListSnapshotTest {
    /**
     * The expected entries run A Shelter, Coal, Stone Tools, which is not id order (22, 25, 21).
     */
    private static final List<QuestWidgetEntry> OPEN = List.of(
            new QuestWidgetEntry(22, "A Shelter", "0/1 tasks | 0/32", 0, false),
            new QuestWidgetEntry(25, "Coal", "0/1 tasks | 4/10", 40, false),
            new QuestWidgetEntry(21, "Stone Tools", "0/2 tasks | 0/1", 7, false));

    @Test
    void snapshotListsPinnedQuestsOrEveryOpenQuest() throws Exception {
        Minecraft minecraft = new Minecraft();
        assertTrue(QuestWidgetDataProvider.snapshot().isEmpty(), "no player");
        minecraft.f_91074_ = new LocalPlayer(UUID.randomUUID());
        ClientQuestFile file = ClientQuestFile.load(StandInRun.root().resolve("examples/questbook.json"));

        QuestWidgetSnapshot pinned = QuestWidgetDataProvider.snapshot();
        assertTrue(pinned.fromPinnedSelection());
        assertEquals(List.of(
                new QuestWidgetEntry(20, "First Steps", "1/1 tasks", 100, true),
                new QuestWidgetEntry(24, "Iron Age", "0/1 tasks | 0/8", 0, false)), pinned.entries());

        // The set is changed in place and the next snapshot() sees the change, so no reload is
        // needed between steps.
        LongSet pins = file.selfTeamData.getPinnedQuestIds(minecraft.f_91074_);
        pins.clear();
        pins.add(1L);
        QuestWidgetSnapshot all = QuestWidgetDataProvider.snapshot();
        assertTrue(all.fromPinnedSelection());
        assertEquals(OPEN, all.entries());

        pins.clear();
        QuestWidgetSnapshot fallback = QuestWidgetDataProvider.snapshot();
        assertFalse(fallback.fromPinnedSelection());
        assertEquals(OPEN, fallback.entries());
    }
}
