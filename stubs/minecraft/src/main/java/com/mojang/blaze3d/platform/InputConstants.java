// Stand-in for Minecraft 1.20.1's InputConstants: key types and the GLFW key codes the mod binds.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_U = 85;

    public enum Type {
        KEYSYM, SCANCODE, MOUSE
    }

    private InputConstants() {
    }

    /** Host side: the printed name of a key code (letters and digits are their own GLFW codes). */
    public static String keyName(int keyCode) {
        return (keyCode >= '0' && keyCode <= '9') || (keyCode >= 'A' && keyCode <= 'Z') ? String.valueOf((char) keyCode) : "KEY_" + keyCode;
    }

    /** Host side: the key code for a typed key name such as U, or -1. */
    public static int keyCode(String name) {
        String upper = name.toUpperCase(java.util.Locale.ROOT);
        return upper.length() == 1 && Character.isLetterOrDigit(upper.charAt(0)) ? upper.charAt(0) : -1;
    }
}
