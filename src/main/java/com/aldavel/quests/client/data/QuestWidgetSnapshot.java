/*
 * Immutable result of one widget data pass: the entries, the game time it was taken at, and
 * whether they came from pinned quests.
 */
package com.aldavel.quests.client.data;

import java.util.List;

public final class QuestWidgetSnapshot {
	private static final QuestWidgetSnapshot EMPTY = new QuestWidgetSnapshot(List.of(), 0L, false);

	private final List<QuestWidgetEntry> entries;
	private final long gameTime;
	private final boolean fromPinnedSelection;

	public QuestWidgetSnapshot(final List<QuestWidgetEntry> entries, final long gameTime, final boolean fromPinnedSelection) {
		// List.copyOf gives an unmodifiable copy that later changes to the caller's list cannot
		// affect; a null list becomes empty.
		this.entries = entries == null ? List.of() : List.copyOf(entries);
		this.gameTime = gameTime;
		this.fromPinnedSelection = fromPinnedSelection;
	}

	public static QuestWidgetSnapshot empty(final long gameTime) {
		// Reuses the shared empty list but keeps the caller's game time, and the pinned flag is
		// always false.
		return new QuestWidgetSnapshot(EMPTY.entries, gameTime, false);
	}

	public List<QuestWidgetEntry> entries() {
		return entries;
	}

	public long gameTime() {
		return gameTime;
	}

	public boolean fromPinnedSelection() {
		return fromPinnedSelection;
	}

	public boolean isEmpty() {
		return entries.isEmpty();
	}
}
