// Stand-in for Minecraft 1.20.1's Component (a class here): a literal text or a translation key
// resolved through the language files when read.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

public class Component implements FormattedText {
    private final String text;
    private final boolean translatable;

    private Component(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    public static Component m_237113_(String text) {
        return new Component(text, false);
    }

    public static Component m_237115_(String key) {
        return new Component(key, true);
    }

    @Override
    public String getString() {
        return this.translatable ? Language.translate(this.text) : this.text;
    }

    @Override
    public boolean equals(Object other) {
        // Compares shown text, so a literal can equal a translation; the game compares contents.
        return other instanceof Component component && component.getString().equals(getString());
    }

    @Override
    public int hashCode() {
        return getString().hashCode();
    }

    @Override
    public String toString() {
        return getString();
    }
}
