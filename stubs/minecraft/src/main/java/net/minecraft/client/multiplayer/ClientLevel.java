// Stand-in for Minecraft 1.20.1's ClientLevel: the joined world; its game time advances per tick.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
    }

    /** Host side: one game tick. */
    public void tick() {
        this.gameTime++;
    }
}
