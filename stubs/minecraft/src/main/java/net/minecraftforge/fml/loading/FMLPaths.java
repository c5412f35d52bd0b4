// Stand-in for Forge 47's FMLPaths: the game's directories (CONFIGDIR is <game dir>/config).
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private static Path gameDir = Paths.get("").toAbsolutePath();
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Host side: the game directory of this run. */
    public static void loadAbsolutePaths(Path root) {
        gameDir = root.toAbsolutePath().normalize();
    }

    public Path get() {
        return this.relative.isEmpty() ? gameDir : gameDir.resolve(this.relative);
    }
}
