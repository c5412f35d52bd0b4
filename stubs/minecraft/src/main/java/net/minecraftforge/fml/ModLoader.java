// Stand-in for Forge 47's mod loading (FML): reads each META-INF/mods.toml on the classpath, finds
// the class annotated @Mod with that id in the same jar or directory (ASM scan), constructs it on
// the client with its own mod bus, then posts RegisterKeyMappingsEvent and FMLClientSetupEvent.
// The classes annotated @JeiPlugin in those roots are kept for JEI.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class ModLoader {
    private static final String MOD_DESC = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String JEI_PLUGIN_DESC = "Lmezz/jei/api/JeiPlugin;";
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");

    private final List<FMLJavaModLoadingContext> mods = new ArrayList<>();
    private final List<Class<?>> jeiPlugins = new ArrayList<>();

    /** Loads every mod on the context class loader's classpath. */
    public void loadMods() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (URL toml : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            List<String> modIds = readModIds(toml);
            Map<String, String> annotated = new HashMap<>();
            for (byte[] bytes : classFiles(toml)) {
                scan(bytes, annotated);
            }
            for (String modId : modIds) {
                String className = annotated.get(MOD_DESC + modId);
                if (className == null) {
                    throw new IllegalStateException("No @Mod class for mod id " + modId + " beside " + toml);
                }
                System.out.println("mod: " + modId);
                FMLJavaModLoadingContext context = new FMLJavaModLoadingContext();
                FMLJavaModLoadingContext.setCurrent(context);
                try {
                    Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
                } finally {
                    FMLJavaModLoadingContext.setCurrent(null);
                }
                this.mods.add(context);
            }
            for (Map.Entry<String, String> entry : annotated.entrySet()) {
                if (entry.getKey().equals(JEI_PLUGIN_DESC)) {
                    for (String name : entry.getValue().split(",")) {
                        this.jeiPlugins.add(Class.forName(name, true, loader));
                    }
                }
            }
        }
        for (FMLJavaModLoadingContext mod : this.mods) {
            mod.getModEventBus().post(new RegisterKeyMappingsEvent());
        }
        for (FMLJavaModLoadingContext mod : this.mods) {
            FMLClientSetupEvent setup = new FMLClientSetupEvent();
            mod.getModEventBus().post(setup);
            setup.runEnqueuedWork();
        }
    }

    public List<Class<?>> jeiPlugins() {
        return this.jeiPlugins;
    }

    /**
     * Mod ids are read line by line with a regular expression, whereas Forge parses mods.toml as
     * TOML. So only a double-quoted modId at the start of a line, after a [[mods]] header, is
     * found here; a single-quoted or inline-table value is skipped.
     */
    private static List<String> readModIds(URL toml) throws IOException {
        List<String> ids = new ArrayList<>();
        String section = "";
        try (InputStream in = toml.openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (line.trim().startsWith("[")) {
                    section = line.trim();
                }
                Matcher matcher = MOD_ID.matcher(line);
                if (section.equals("[[mods]]") && matcher.find()) {
                    ids.add(matcher.group(1));
                }
            }
        }
        return ids;
    }

    /** The class files of the jar or directory that holds the mods.toml. */
    private static List<byte[]> classFiles(URL toml) throws Exception {
        List<byte[]> result = new ArrayList<>();
        if ("jar".equals(toml.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) toml.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                for (JarEntry entry : Collections.list(jar.entries())) {
                    if (entry.getName().endsWith(".class")) {
                        try (InputStream in = jar.getInputStream(entry)) {
                            result.add(in.readAllBytes());
                        }
                    }
                }
            }
        } else {
            Path root = Paths.get(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    result.add(Files.readAllBytes(file));
                }
            }
        }
        return result;
    }

    /** Records "@Mod descriptor + id" -> class and "@JeiPlugin descriptor" -> classes. */
    private static void scan(byte[] bytes, Map<String, String> annotated) {
        ClassReader reader = new ClassReader(bytes);
        String className = reader.getClassName().replace('/', '.');
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (descriptor.equals(JEI_PLUGIN_DESC)) {
                    annotated.merge(JEI_PLUGIN_DESC, className, (a, b) -> a + "," + b);
                }
                if (!descriptor.equals(MOD_DESC)) {
                    return null;
                }
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if ("value".equals(name)) {
                            annotated.put(MOD_DESC + value, className);
                        }
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
