/*
 * Immutable value holding tooltip lines and an x and y position, with one shared empty instance.
 * The constructor copies the lines and forces the active flag off when there are none, so isActive
 * is true only for a snapshot built by of with at least one line.
 */
package com.aldavel.quests.client.widget;

import java.util.List;

import net.minecraft.network.chat.Component;

public final class PinnedTooltipSnapshot {
    private static final PinnedTooltipSnapshot EMPTY = new PinnedTooltipSnapshot(List.of(), 0, 0, false);
    private final List<Component> lines;
    private final int x;
    private final int y;
    private final boolean active;

    private PinnedTooltipSnapshot(List<Component> lines, int x, int y, boolean active) {
        // A null list becomes an empty one; List.copyOf throws NullPointerException on a null
        // element.
        this.lines = lines == null ? List.of() : List.copyOf(lines);
        this.x = x;
        this.y = y;
        this.active = active && !this.lines.isEmpty();
    }

    public static PinnedTooltipSnapshot empty() {
        return EMPTY;
    }

    public static PinnedTooltipSnapshot of(List<Component> lines, int x, int y) {
        return new PinnedTooltipSnapshot(lines, x, y, true);
    }

    public boolean isActive() {
        return active;
    }

    public List<Component> lines() {
        return lines;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }
}
