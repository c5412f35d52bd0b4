/*
 * Tracks, per thread, how many nested embedded-quest render scopes are open. enter raises a
 * counter, closing the returned scope lowers it, and isActive reports whether the count is above
 * zero. Each enter must be paired with exactly one close, for example with try-with-resources, or
 * the count stays raised on that thread.
 */
package com.aldavel.quests.client.hook;

public final class EmbeddedQuestRenderContext {
    /**
     * Each thread gets its own counter, starting at zero.
     */
    private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);

    private EmbeddedQuestRenderContext() {
    }

    public static Scope enter() {
        DEPTH.set(DEPTH.get() + 1);
        // Every call returns the same stateless scope, so closing it twice lowers the count twice.
        return ScopeImpl.INSTANCE;
    }

    public static boolean isActive() {
        return DEPTH.get() > 0;
    }

    private static void exit() {
        int depth = DEPTH.get();
        if (depth <= 1) {
            // At depth one or below, the thread's entry is removed rather than stored as zero, and
            // the next get starts again from the initial zero. A close without a matching enter
            // therefore leaves the count at zero instead of going negative.
            DEPTH.remove();
        } else {
            DEPTH.set(depth - 1);
        }
    }

    public interface Scope extends AutoCloseable {
        @Override
        void close();
    }

    private enum ScopeImpl implements Scope {
        INSTANCE;

        @Override
        public void close() {
            EmbeddedQuestRenderContext.exit();
        }
    }
}
