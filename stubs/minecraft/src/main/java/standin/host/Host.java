// The stand-in host's shared state (loaded once, by the launcher's class loader, and seen by every
// class loader): the run's files, the commands that mods add, and the printed tooltip.
package standin.host;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public final class Host {
    private static final Map<String, Consumer<String[]>> COMMANDS = new LinkedHashMap<>();
    private static Path gameDir;
    private static Path questBook;
    private static Path commandsFile;
    private static List<String> lastTooltip;

    private Host() {
    }

    static void configure(Path gameDir, Path questBook, Path commandsFile) {
        Host.gameDir = gameDir;
        Host.questBook = questBook;
        Host.commandsFile = commandsFile;
    }

    /** A mod adds a typed command; the handler gets the words after the name. */
    public static void registerCommand(String name, Consumer<String[]> handler) {
        COMMANDS.put(name, handler);
    }

    public static Consumer<String[]> command(String name) {
        return COMMANDS.get(name);
    }

    /** The --quests file, or null. */
    public static Path questBookPath() {
        return questBook;
    }

    public static Path gameDir() {
        return gameDir;
    }

    /** The commands file, or null for stdin. */
    public static Path commandsFile() {
        return commandsFile;
    }

    /** Prints `tooltip: a | b` when the drawn tooltip's lines differ from the last printed ones. */
    public static synchronized void tooltipShown(List<String> lines) {
        if (!lines.equals(lastTooltip)) {
            lastTooltip = List.copyOf(lines);
            System.out.println("tooltip: " + String.join(" | ", lines));
        }
    }
}
