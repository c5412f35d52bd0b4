// The stand-in host's launcher (what Forge's mod launcher does): sets up Mixin with every config
// named by a MixinConfigs manifest attribute, creates the transforming class loader, and starts
// the game's entry (net.minecraft.client.main.Main) through it. It touches no game class itself.
//   java standin.host.Launcher --game-dir DIR [--quests BOOK.json] [COMMANDS_FILE]
package standin.host;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.Manifest;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = null;
        Path quests = null;
        Path commands = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--game-dir") && i + 1 < args.length) {
                gameDir = Paths.get(args[++i]);
            } else if (args[i].equals("--quests") && i + 1 < args.length) {
                quests = Paths.get(args[++i]);
            } else {
                commands = Paths.get(args[i]);
            }
        }
        if (gameDir == null) {
            System.err.println("usage: Launcher --game-dir DIR [--quests BOOK.json] [COMMANDS_FILE]");
            System.exit(2);
        }
        Host.configure(gameDir.toAbsolutePath(), quests == null ? null : quests.toAbsolutePath(), commands);
        System.setProperty("java.awt.headless", "true");

        MixinBootstrap.init();
        ClassLoader launcherLoader = Launcher.class.getClassLoader();
        for (URL url : Collections.list(launcherLoader.getResources("META-INF/MANIFEST.MF"))) {
            try (InputStream in = url.openStream()) {
                String configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                if (configs != null) {
                    for (String config : configs.split(",")) {
                        Mixins.addConfiguration(config.trim());
                    }
                }
            }
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = (IMixinTransformer) ((StandInMixinService) MixinService.getService()).transformerFactory().createTransformer();

        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(Paths.get(entry).toUri().toURL());
        }
        TransformingClassLoader loader = new TransformingClassLoader(urls.toArray(new URL[0]), launcherLoader, transformer);
        StandInMixinService.gameLoader = loader;
        Thread.currentThread().setContextClassLoader(loader);
        try {
            Object exitCode = Class.forName("net.minecraft.client.main.Main", true, loader).getMethod("run").invoke(null);
            System.exit((Integer) exitCode);
        } catch (InvocationTargetException e) {
            System.out.println("error: " + e.getCause());
            e.getCause().printStackTrace();
            System.exit(1);
        }
    }
}
