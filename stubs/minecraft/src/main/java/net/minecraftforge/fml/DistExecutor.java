// Stand-in for Forge 47's DistExecutor: runs the supplied code only on the given side (the
// stand-in game is the client).
package net.minecraftforge.fml;

import java.io.Serializable;
import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;

public final class DistExecutor {
    /**
     * Always the client here; Forge uses the side that is actually running.
     */
    private static final Dist CURRENT = Dist.CLIENT;

    public interface SafeRunnable extends Runnable, Serializable {
    }

    private DistExecutor() {
    }

    public static void safeRunWhenOn(Dist dist, Supplier<SafeRunnable> toRun) {
        if (dist == CURRENT) {
            toRun.get().run();
        }
    }
}
