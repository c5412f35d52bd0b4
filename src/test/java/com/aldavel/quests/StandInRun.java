/*
 * Starts run.sh with bash as a separate process. The commands go one per line into commands.txt in
 * the game folder, and the arguments are --game-dir, optional --quests and --cqa, then the script
 * path last. Standard output and error both land in output.txt. That file is read back into lines
 * once the process ends or is killed after 120 seconds. printed and toString serve the tests'
 * assertions.
 */
package com.aldavel.quests;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the README's start command (run.sh) in its own java process, as a player would, with
 * typed commands, and keeps what it printed.
 */
final class StandInRun {
    final Path gameDir;
    final int exitCode;
    final List<String> lines;

    private StandInRun(Path gameDir, int exitCode, List<String> lines) {
        this.gameDir = gameDir;
        this.exitCode = exitCode;
        this.lines = lines;
    }

    static Path root() {
        // The superiorQuests.root property picks the project folder; without it, the parent of the
        // working directory is used.
        return Paths.get(System.getProperty("superiorQuests.root", "..")).toAbsolutePath().normalize();
    }

    /** Runs the commands in gameDir; questBook may be null, cqa adds that stand-in. */
    static StandInRun run(Path gameDir, Path questBook, boolean cqa, String... commands) throws IOException, InterruptedException {
        Files.createDirectories(gameDir);
        Path script = gameDir.resolve("commands.txt");
        Files.write(script, List.of(commands), StandardCharsets.UTF_8);
        List<String> command = new ArrayList<>(List.of("bash", root().resolve("run.sh").toString(), "--game-dir", gameDir.toString()));
        if (questBook != null) {
            command.addAll(List.of("--quests", questBook.toString()));
        }
        if (cqa) {
            command.add("--cqa");
        }
        command.add(script.toString());
        Path log = gameDir.resolve("output.txt");
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        if (!process.waitFor(120, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        // A process still alive after the forced kill is recorded with exit code -1.
        return new StandInRun(gameDir, process.isAlive() ? -1 : process.exitValue(), Files.readAllLines(log, StandardCharsets.UTF_8));
    }

    boolean printed(String fragment) {
        // Matches the fragment anywhere inside a line, not only whole lines.
        return this.lines.stream().anyMatch(line -> line.contains(fragment));
    }

    @Override
    public String toString() {
        return "exit " + this.exitCode + "\n" + String.join("\n", this.lines);
    }
}
