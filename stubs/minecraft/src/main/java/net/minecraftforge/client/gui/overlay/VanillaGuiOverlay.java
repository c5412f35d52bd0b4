// Stand-in for Forge 47's VanillaGuiOverlay: the HUD overlays the stand-in client draws, in order
// (a plain hotbar; the player list, which draws nothing while Tab is up).
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Only these two overlays exist here; Forge's enum lists every vanilla HUD overlay.
 */
public enum VanillaGuiOverlay {
    HOTBAR("hotbar"),
    PLAYER_LIST("player_list");

    private final NamedGuiOverlay type;

    VanillaGuiOverlay(String id) {
        this.type = new NamedGuiOverlay(new ResourceLocation("minecraft", id));
    }

    public ResourceLocation id() {
        return this.type.id();
    }

    public NamedGuiOverlay type() {
        return this.type;
    }

    /** Host side: draws the overlay. */
    public void render(Minecraft minecraft, GuiGraphics graphics) {
        if (this == HOTBAR) {
            int x = minecraft.m_91268_().m_85445_() / 2 - 91;
            int y = minecraft.m_91268_().m_85446_() - 22;
            graphics.m_280509_(x, y, x + 182, y + 22, 0xFF000000);
            for (int slot = 0; slot < 9; slot++) {
                graphics.m_280509_(x + 1 + slot * 20, y + 1, x + 21 + slot * 20, y + 21, slot == 0 ? 0xFFFFFFFF : 0xFF8B8B8B);
                graphics.m_280509_(x + 3 + slot * 20, y + 3, x + 19 + slot * 20, y + 19, 0xFF555555);
            }
        }
    }
}
