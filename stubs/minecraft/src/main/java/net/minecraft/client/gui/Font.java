// Stand-in for Minecraft 1.20.1's Font: a fixed 6-pixel advance per character and a 9-pixel line
// height, matching what GuiGraphics draws.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int ADVANCE = 6;
    public final int f_92710_ = 9;

    public int m_92895_(String text) {
        return text == null ? 0 : text.length() * ADVANCE;
    }

    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }

    public String m_92834_(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / ADVANCE)));
    }

    /** Word-wraps at spaces (and inside words longer than a line) and at line breaks. */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        int maxChars = Math.max(1, maxWidth / ADVANCE);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            while (paragraph.length() > maxChars) {
                int cut = paragraph.lastIndexOf(' ', maxChars);
                cut = cut <= 0 ? maxChars : cut;
                lines.add(new FormattedCharSequence(paragraph.substring(0, cut)));
                paragraph = paragraph.substring(cut).stripLeading();
            }
            lines.add(new FormattedCharSequence(paragraph));
        }
        return lines;
    }
}
