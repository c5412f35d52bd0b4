// Stand-in for Minecraft 1.20.1's client entry: starts the client (Forge's mod loading, JEI), joins
// a world, then runs the client loop over the player's typed commands (a file or stdin), printing
// one line for each thing a person would notice.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import mezz.jei.JeiRuntime;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.Rect2i;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLPaths;

import standin.host.Host;

/**
 * Has no static main and reads no launch options, unlike the game's Main, which parses them and
 * runs the game until its window closes; instead run() drives the client from text commands, one
 * per line, skipping blank lines and lines starting with #. A command that throws prints the error
 * and ends the run with 1, while quit or the end of input gives 0. Mouse commands move the cursor
 * and render a frame first, then post Forge's Pre event and reach the open screen only if the
 * event is not canceled; drag splits its motion into four equal steps.
 */
public final class Main {
    /** The local player's fixed UUID in the stand-in world. */
    public static final UUID PLAYER_UUID = UUID.fromString("00000000-0000-4000-8000-000000000001");
    private static final int DRAG_STEPS = 4;

    private final Minecraft minecraft = new Minecraft();
    private final JeiRuntime jei = new JeiRuntime();
    private double mouseX;
    private double mouseY;
    private boolean shift;
    private boolean control;

    private Main() {
    }

    /** Starts the client and runs the commands; returns the process exit code. */
    public static int run() throws Exception {
        FMLPaths.loadAbsolutePaths(Host.gameDir());
        Files.createDirectories(FMLPaths.CONFIGDIR.get());
        Main main = new Main();
        ModLoader loader = new ModLoader();
        loader.loadMods();
        main.jei.loadPlugins(loader.jeiPlugins());
        main.minecraft.f_91074_ = new LocalPlayer(PLAYER_UUID);
        main.minecraft.f_91073_ = new ClientLevel();
        return main.loop();
    }

    private int loop() throws Exception {
        Path file = Host.commandsFile();
        try (BufferedReader in = file != null
                ? Files.newBufferedReader(file, StandardCharsets.UTF_8)
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                try {
                    if (!execute(line.split("\\s+"))) {
                        return 0;
                    }
                } catch (Throwable e) {
                    System.out.println("error: " + line + ": " + e);
                    e.printStackTrace();
                    return 1;
                }
            }
        }
        return 0;
    }

    /** Runs one command; false to quit. */
    private boolean execute(String[] words) throws Exception {
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        switch (words[0]) {
            case "window" -> this.minecraft.resizeDisplay(integer(args, 0, 480), integer(args, 1, 270), integer(args, 2, 2));
            case "inventory" -> this.minecraft.m_91152_(new InventoryScreen());
            case "creative" -> this.minecraft.m_91152_(new CreativeModeInventoryScreen());
            case "close" -> this.minecraft.m_91152_(null);
            case "frame" -> {
                for (int i = integer(args, 0, 1); i > 0; i--) {
                    frame();
                }
            }
            case "move" -> moveTo(number(args, 0), number(args, 1));
            case "click" -> {
                moveTo(number(args, 0), number(args, 1));
                press(integer(args, 2, 0));
                release(integer(args, 2, 0));
            }
            case "press" -> {
                moveTo(number(args, 0), number(args, 1));
                press(integer(args, 2, 0));
            }
            case "release" -> {
                moveTo(number(args, 0), number(args, 1));
                release(integer(args, 2, 0));
            }
            case "drag" -> drag(number(args, 0), number(args, 1), number(args, 2), number(args, 3), integer(args, 4, 0));
            case "scroll" -> {
                moveTo(number(args, 0), number(args, 1));
                Screen screen = this.minecraft.f_91080_;
                if (screen != null && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(screen, this.mouseX, this.mouseY, number(args, 2)))) {
                    screen.m_6050_(this.mouseX, this.mouseY, number(args, 2));
                }
            }
            case "hold", "let" -> {
                boolean down = words[0].equals("hold");
                switch (args[0]) {
                    case "shift" -> this.shift = down;
                    case "ctrl" -> this.control = down;
                    default -> throw new IllegalArgumentException("unknown modifier " + args[0]);
                }
                Screen.setModifiers(this.shift, this.control);
            }
            case "key" -> {
                int keyCode = InputConstants.keyCode(args[0]);
                if (keyCode < 0) {
                    throw new IllegalArgumentException("unknown key " + args[0]);
                }
                KeyMapping.click(keyCode);
            }
            case "tick" -> {
                for (int i = integer(args, 0, 1); i > 0; i--) {
                    MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
                    this.minecraft.tick();
                    MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
                }
            }
            case "wait" -> Thread.sleep(integer(args, 0, 0));
            case "jei" -> jei();
            case "shot" -> {
                frame();
                Path target = Host.gameDir().resolve(args[0]);
                ImageIO.write(Screenshot.m_92279_(this.minecraft.m_91385_()).toImage(), "png", target.toFile());
                System.out.println("shot: " + args[0]);
            }
            case "quit" -> {
                return false;
            }
            default -> {
                Consumer<String[]> command = Host.command(words[0]);
                if (command == null) {
                    throw new IllegalArgumentException("unknown command " + words[0]);
                }
                command.accept(args);
            }
        }
        return true;
    }

    private void frame() {
        this.minecraft.renderFrame((int) Math.floor(this.mouseX), (int) Math.floor(this.mouseY));
    }

    /** The cursor arrives and the player sees a frame before acting, as in the running game. */
    private void moveTo(double x, double y) {
        this.mouseX = x;
        this.mouseY = y;
        frame();
    }

    private void press(int button) {
        Screen screen = this.minecraft.f_91080_;
        if (screen != null && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, this.mouseX, this.mouseY, button))) {
            screen.m_6375_(this.mouseX, this.mouseY, button);
        }
    }

    private void release(int button) {
        Screen screen = this.minecraft.f_91080_;
        if (screen != null && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, this.mouseX, this.mouseY, button))) {
            screen.m_6348_(this.mouseX, this.mouseY, button);
        }
    }

    private void drag(double x1, double y1, double x2, double y2, int button) {
        moveTo(x1, y1);
        press(button);
        double dx = (x2 - x1) / DRAG_STEPS;
        double dy = (y2 - y1) / DRAG_STEPS;
        for (int step = 1; step <= DRAG_STEPS; step++) {
            this.mouseX = x1 + dx * step;
            this.mouseY = y1 + dy * step;
            Screen screen = this.minecraft.f_91080_;
            if (screen != null && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseDragged.Pre(screen, this.mouseX, this.mouseY, button, dx, dy))) {
                screen.m_7979_(this.mouseX, this.mouseY, button, dx, dy);
            }
            frame();
        }
        release(button);
    }

    private void jei() {
        Screen screen = this.minecraft.f_91080_;
        if (screen == null) {
            System.out.println("jei: none");
            return;
        }
        List<Rect2i> areas = this.jei.extraAreas(screen);
        System.out.println("jei: " + screen.getClass().getSimpleName() + " "
                + (areas.isEmpty() ? "none" : areas.stream().map(Rect2i::toString).collect(Collectors.joining("; "))));
    }

    private static double number(String[] args, int index) {
        return Double.parseDouble(args[index]);
    }

    private static int integer(String[] args, int index, int fallback) {
        return index < args.length ? Integer.parseInt(args[index]) : fallback;
    }
}
