// Stand-in for Minecraft 1.20.1's resource manager: assets/<namespace>/<path> read from every
// jar and directory of the classpath (the context class loader), as the game's resource packs.
package net.minecraft.server.packs.resources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/**
 * Static here rather than an instance, and keyed straight to classpath order: a missing asset
 * gives a null stream instead of the game's empty Optional, and open takes the first match on the
 * classpath, where the game takes the copy from the highest-priority pack.
 */
public final class ResourceManager {
    private ResourceManager() {
    }

    private static ClassLoader loader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : ResourceManager.class.getClassLoader();
    }

    /** The first resource assets/ns/path, or null. */
    public static InputStream open(ResourceLocation location) throws IOException {
        URL url = loader().getResource("assets/" + location.m_135827_() + "/" + location.m_135815_());
        return url == null ? null : url.openStream();
    }

    /** Every resource assets/ns/path on the classpath, parsed as JSON objects. */
    public static List<JsonObject> readJsonAll(ResourceLocation location) {
        List<JsonObject> result = new ArrayList<>();
        try {
            Enumeration<URL> urls = loader().getResources("assets/" + location.m_135827_() + "/" + location.m_135815_());
            for (URL url : Collections.list(urls)) {
                try (InputStream in = url.openStream()) {
                    result.add(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return result;
    }

    /** The namespaces under assets/ of every classpath root. */
    public static TreeSet<String> namespaces() {
        TreeSet<String> result = new TreeSet<>();
        try {
            for (URL url : Collections.list(loader().getResources("assets"))) {
                if ("file".equals(url.getProtocol())) {
                    try (Stream<Path> dirs = Files.list(Paths.get(url.toURI()))) {
                        dirs.filter(Files::isDirectory).forEach(dir -> result.add(dir.getFileName().toString()));
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            String[] parts = entry.getName().split("/");
                            if (parts.length >= 2 && parts[0].equals("assets") && !parts[1].isEmpty()) {
                                result.add(parts[1]);
                            }
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }
}
