// Stand-in for Minecraft 1.20.1's Rect2i: an integer rectangle.
package net.minecraft.client.renderer;

/**
 * Fields are fixed once built, unlike the game's Rect2i, whose position and size have setters.
 */
public class Rect2i {
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public Rect2i(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int m_110085_() {
        return this.x;
    }

    public int m_110086_() {
        return this.y;
    }

    public int m_110090_() {
        return this.width;
    }

    public int m_110091_() {
        return this.height;
    }

    @Override
    public String toString() {
        return this.x + "," + this.y + "," + this.width + "," + this.height;
    }
}
