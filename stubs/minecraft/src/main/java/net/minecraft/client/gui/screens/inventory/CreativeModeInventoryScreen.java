// Stand-in for Minecraft 1.20.1's CreativeModeInventoryScreen: the creative inventory, 195x136.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<Object> {
    public CreativeModeInventoryScreen() {
        super(Component.m_237113_("Creative"), 195, 136);
    }
}
