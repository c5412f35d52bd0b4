/*
 * Picks a screen position for a widget of a given size beside a container screen's panel. It
 * chooses the right or left side by the room each side has, sets the top a gap below the panel's
 * top, and then passes each coordinate through clampX or clampY.
 */
package com.aldavel.quests.client.widget;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.util.Mth;

public final class QuestWidgetAnchorResolver {
    private static final int EDGE_MARGIN = 4;
    private static final int OUTER_GAP = 6;

    public record Anchor(int x, int y) {
    }

    private QuestWidgetAnchorResolver() {
    }

    public static Anchor resolve(AbstractContainerScreen<?> screen, int widgetWidth, int widgetHeight) {
        int screenWidth = screen.f_96543_;
        int screenHeight = screen.f_96544_;

        int leftX = screen.getGuiLeft() - widgetWidth - OUTER_GAP;
        int rightX = screen.getGuiLeft() + screen.getXSize() + OUTER_GAP;

        // Room left of the panel after the gap and edge margin, never negative; availableRight is
        // the same measure for the right side.
        int availableLeft = Math.max(0, screen.getGuiLeft() - OUTER_GAP - EDGE_MARGIN);
        int availableRight = Math.max(
                0,
                screenWidth - (screen.getGuiLeft() + screen.getXSize()) - OUTER_GAP - EDGE_MARGIN);

        // Prefer the right side; fall back to the left only when it has more room and the right is too narrow
        int x;
        // Example: panel left 100, panel width 176, screen width 400, widget width 120.
        // availableRight is 400 - 276 - 6 - 4 = 114 and availableLeft is 90. 114 is below 120 but
        // not below 90, so the right side wins.
        if (availableRight >= widgetWidth || availableRight >= availableLeft) {
            x = rightX;
        } else {
            x = leftX;
        }

        int y = screen.getGuiTop() + OUTER_GAP;
        int clampedX = clampX(x, widgetWidth, screenWidth);
        int clampedY = clampY(y, widgetHeight, screenHeight);
        return new Anchor(clampedX, clampedY);
    }

    /**
     * The upper bound is screenWidth - width - EDGE_MARGIN but never less than EDGE_MARGIN, so a
     * widget wider than the screen gets 4 for both bounds; clampY does the same with the height.
     */
    private static int clampX(int x, int width, int screenWidth) {
        return Mth.m_14045_(x, EDGE_MARGIN, Math.max(EDGE_MARGIN, screenWidth - width - EDGE_MARGIN));
    }

    private static int clampY(int y, int height, int screenHeight) {
        return Mth.m_14045_(y, EDGE_MARGIN, Math.max(EDGE_MARGIN, screenHeight - height - EDGE_MARGIN));
    }
}
