/*
 * Holds where configuration files are looked up, as a replaceable supplier that defaults to a
 * relative "config" path.
 */
package com.aldavel.quests.platform;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.function.Supplier;

public final class SuperiorQuestsPlatform {

    /**
     * The field is volatile so that a supplier set on one thread is seen by readers on others.
     */
    private static volatile Supplier<Path> configDirSupplier = () -> Paths.get("config");

    private SuperiorQuestsPlatform() {
    }

    public static void setConfigDirSupplier(Supplier<Path> supplier) {
        // A null supplier throws NullPointerException here instead of failing later in configDir.
        configDirSupplier = Objects.requireNonNull(supplier, "supplier");
    }

    public static Path configDir() {
        // The supplier is called on every request, so the result follows whatever it returns at
        // that moment and is not cached.
        return configDirSupplier.get();
    }
}
