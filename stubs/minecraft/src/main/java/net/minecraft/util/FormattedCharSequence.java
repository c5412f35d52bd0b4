// Stand-in for Minecraft 1.20.1's FormattedCharSequence: one line of text ready to draw.
package net.minecraft.util;

public final class FormattedCharSequence {
    private final String text;

    public FormattedCharSequence(String text) {
        this.text = text;
    }

    /** Host side: the characters of the line. */
    public String text() {
        return this.text;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
