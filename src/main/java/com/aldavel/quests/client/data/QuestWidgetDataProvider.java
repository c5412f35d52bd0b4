/*
 * Builds an immutable widget snapshot of the local player's quests from the client quest file.
 * Pinned quests are collected first; if that yields nothing, every unfinished, startable, visible
 * quest is used instead. The quests are then deduplicated by id, sorted by title ignoring case and
 * capped at MAX_ENTRIES, and toEntry turns each one into a display row. A missing player, quest
 * file or team data, or any thrown error, yields an empty snapshot that still carries the current
 * game time.
 */
package com.aldavel.quests.client.data;

import com.aldavel.quests.SuperiorQuestsMod;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public final class QuestWidgetDataProvider {
	private static final int MAX_ENTRIES = 64;

	private QuestWidgetDataProvider() {
	}

	public static QuestWidgetSnapshot snapshot() {
		final Minecraft minecraft = Minecraft.m_91087_();
		// When f_91073_ is null the snapshot is stamped with game time 0.
		final long gameTime = minecraft.f_91073_ != null ? minecraft.f_91073_.m_46467_() : 0L;
		final LocalPlayer player = minecraft.f_91074_;
		if (player == null || !ClientQuestFile.exists() || ClientQuestFile.INSTANCE == null) {
			return QuestWidgetSnapshot.empty(gameTime);
		}

		try {
			final ClientQuestFile file = ClientQuestFile.INSTANCE;
			final TeamData teamData = file.selfTeamData;
			if (teamData == null) {
				return QuestWidgetSnapshot.empty(gameTime);
			}

			final List<Quest> quests = new ArrayList<>();
			boolean attemptedPinned = collectPinnedQuests(file, teamData, player, quests);
			// True only if pinned collection ran and found at least one quest; pinned ids that all
			// fail to resolve lead to the fallback list with the flag false.
			boolean fromPinned = attemptedPinned && !quests.isEmpty();
			if (quests.isEmpty()) {
				collectFallbackQuests(file, teamData, quests);
				fromPinned = false;
			}

			if (quests.isEmpty()) {
				return QuestWidgetSnapshot.empty(gameTime);
			}

			// Keying by id drops repeated quests, such as those reached through several pinned
			// ids, and skips null entries; the map's order does not matter because the list is
			// sorted next.
			final Map<Long, Quest> uniqueById = new LinkedHashMap<>();
			for (Quest quest : quests) {
				if (quest != null) {
					uniqueById.put(quest.getId(), quest);
				}
			}

			final List<Quest> ordered = new ArrayList<>(uniqueById.values());
			// Capping after sorting keeps the alphabetically first entries, so 70 quests lose the
			// last 6 titles.
			ordered.sort(Comparator.comparing(quest -> quest.getTitle().getString(), String.CASE_INSENSITIVE_ORDER));
			if (ordered.size() > MAX_ENTRIES) {
				ordered.subList(MAX_ENTRIES, ordered.size()).clear();
			}

			final UUID playerId = player.m_20148_();
			final List<QuestWidgetEntry> entries = new ArrayList<>(ordered.size());
			for (Quest quest : ordered) {
				entries.add(toEntry(teamData, playerId, quest));
			}

			return new QuestWidgetSnapshot(entries, gameTime, fromPinned);
		} catch (Throwable throwable) {
			SuperiorQuestsMod.LOGGER.debug("Failed to build Superior Quests widget snapshot", throwable);
			return QuestWidgetSnapshot.empty(gameTime);
		}
	}

	/**
	 * Returns true whenever the pinned set is non-empty, even if no id resolves to a quest; the
	 * caller checks whether the sink is empty to tell those cases apart.
	 */
	private static boolean collectPinnedQuests(final ClientQuestFile file, final TeamData teamData, final LocalPlayer player, final List<Quest> sink) {
		final LongSet pinnedQuestIds = teamData.getPinnedQuestIds(player);
		if (pinnedQuestIds == null || pinnedQuestIds.isEmpty()) {
			return false;
		}

		// Pinned id 1 means every startable, visible, unfinished quest is shown
		if (pinnedQuestIds.contains(1L)) {
			file.forAllQuests(quest -> {
				if (!teamData.isCompleted(quest) && teamData.canStartTasks(quest) && quest.isVisible(teamData)) {
					sink.add(quest);
				}
			});
			return true;
		}

		final LongIterator iterator = pinnedQuestIds.iterator();
		while (iterator.hasNext()) {
			final long questId = iterator.nextLong();
			// Ids that the file no longer knows are skipped silently.
			final Quest quest = file.getQuest(questId);
			if (quest != null) {
				sink.add(quest);
			}
		}
		return true;
	}

	/**
	 * Applies the same filter as the pinned id 1 branch, so both paths list the same kind of
	 * quests.
	 */
	private static void collectFallbackQuests(final ClientQuestFile file, final TeamData teamData, final List<Quest> sink) {
		file.forAllQuests(quest -> {
			if (!teamData.isCompleted(quest) && teamData.canStartTasks(quest) && quest.isVisible(teamData)) {
				sink.add(quest);
			}
		});
	}

	/**
	 * The first pending task is the first incomplete one in getTasks order.
	 */
	private static QuestWidgetEntry toEntry(final TeamData teamData, final UUID playerId, final Quest quest) {
		int completedTasks = 0;
		int totalTasks = 0;
		Task firstPendingTask = null;
		for (Task task : quest.getTasks()) {
			totalTasks++;
			if (teamData.isCompleted(task)) {
				completedTasks++;
			} else if (firstPendingTask == null) {
				firstPendingTask = task;
			}
		}

		final int percent = teamData.getRelativeProgress(quest);
		// With 3 tasks and 1 done this starts "1/3 tasks"; a quest with no tasks shows, for
		// example, "40% complete".
		String subtitle = totalTasks > 0 ? completedTasks + "/" + totalTasks + " tasks" : percent + "% complete";
		if (firstPendingTask != null) {
			final long current = teamData.getProgress(firstPendingTask);
			// Appends the first pending task's formatted current and maximum progress after " | ".
			subtitle += " | " + firstPendingTask.formatProgress(teamData, current) + "/" + firstPendingTask.formatMaxProgress();
		}

		final boolean hasUnclaimedReward = teamData.hasUnclaimedRewards(playerId, quest);
		return new QuestWidgetEntry(quest.getId(), quest.getTitle().getString(), subtitle, percent, hasUnclaimedReward);
	}
}
