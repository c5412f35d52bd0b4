// Stand-in for FTB Library's GuiHelper: a stack of scissor rectangles in GUI coordinates, each intersected with the
// one below it, applied in framebuffer pixels through RenderSystem.
package dev.ftb.mods.ftblibrary.ui;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayDeque;
import java.util.Deque;

public final class GuiHelper {
    private static final Deque<int[]> SCISSORS = new ArrayDeque<>();

    private GuiHelper() {
    }

    public static void pushScissor(Window window, int x, int y, int w, int h) {
        int x1 = x;
        int y1 = y;
        int x2 = x + w;
        int y2 = y + h;
        int[] below = SCISSORS.peek();
        if (below != null) {
            x1 = Math.max(x1, below[0]);
            y1 = Math.max(y1, below[1]);
            x2 = Math.min(x2, below[2]);
            y2 = Math.min(y2, below[3]);
        }
        int[] rect = {x1, y1, Math.max(x1, x2), Math.max(y1, y2)};
        SCISSORS.push(rect);
        apply(window, rect);
    }

    public static void popScissor(Window window) {
        SCISSORS.poll();
        int[] top = SCISSORS.peek();
        if (top == null) {
            RenderSystem.disableScissor();
        } else {
            apply(window, top);
        }
    }

    private static void apply(Window window, int[] r) {
        double scale = window.m_85449_();
        int x = (int) Math.round(r[0] * scale);
        int y = (int) Math.round(r[1] * scale);
        RenderSystem.enableScissor(x, y, (int) Math.round(r[2] * scale) - x, (int) Math.round(r[3] * scale) - y);
    }
}
