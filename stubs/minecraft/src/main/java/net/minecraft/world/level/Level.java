// Stand-in for Minecraft 1.20.1's Level: the world's game time.
package net.minecraft.world.level;

public class Level {
    protected long gameTime;

    public long m_46467_() {
        return this.gameTime;
    }
}
