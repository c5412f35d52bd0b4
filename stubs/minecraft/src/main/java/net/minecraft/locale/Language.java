// Stand-in for Minecraft 1.20.1's Language: en_us.json of every namespace on the classpath; a key
// with no entry shows the key (printed once as missing).
package net.minecraft.locale;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Reads only the en_us files, once, and prints missing keys; the game layers the chosen language
 * over en_us and returns a missing key without printing.
 */
public final class Language {
    private static Map<String, String> entries;
    private static final Set<String> REPORTED = new HashSet<>();

    private Language() {
    }

    public static synchronized String translate(String key) {
        if (entries == null) {
            entries = new HashMap<>();
            for (String namespace : ResourceManager.namespaces()) {
                for (JsonObject json : ResourceManager.readJsonAll(new ResourceLocation(namespace, "lang/en_us.json"))) {
                    json.entrySet().forEach(entry -> entries.put(entry.getKey(), entry.getValue().getAsString()));
                }
            }
        }
        String value = entries.get(key);
        if (value == null) {
            if (REPORTED.add(key)) {
                System.out.println("missing translation: " + key);
            }
            return key;
        }
        return value;
    }
}
