// Stand-in for Minecraft 1.20.1's InventoryScreen: the survival inventory, 176x166.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;

public class InventoryScreen extends AbstractContainerScreen<Object> {
    public InventoryScreen() {
        super(Component.m_237113_("Inventory"), 176, 166);
    }
}
