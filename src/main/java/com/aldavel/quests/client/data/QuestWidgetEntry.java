/*
 * Holds one quest's widget row; null text becomes empty strings and progress is clamped to 0–100,
 * so 130 becomes 100.
 */
package com.aldavel.quests.client.data;

public record QuestWidgetEntry(long questId, String title, String subtitle, int progressPercent, boolean hasUnclaimedReward) {
	public QuestWidgetEntry {
		if (title == null) {
			title = "";
		}
		if (subtitle == null) {
			subtitle = "";
		}
		progressPercent = Math.max(0, Math.min(100, progressPercent));
	}
}
