// Stand-in for FTB Library's MouseButton: the mouse buttons by their GLFW number (0 left, 1 right, 2 middle).
package dev.ftb.mods.ftblibrary.ui.input;

public enum MouseButton {
    LEFT, RIGHT, MIDDLE;

    /** The button for a GLFW button number, or null for any other number. */
    public static MouseButton get(int id) {
        return id >= 0 && id < 3 ? values()[id] : null;
    }
}
