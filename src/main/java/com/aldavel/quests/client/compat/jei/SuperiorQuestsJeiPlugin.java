/*
 * Registers a JEI plugin that, for the survival and creative inventory screens, hands JEI the
 * extra screen rectangles reported by SuperiorQuestsClientEvents. JEI treats those rectangles as
 * areas its overlay should stay out of. Both screen types delegate to the same method, so the area
 * logic lives in one place.
 */
package com.aldavel.quests.client.compat.jei;

import com.aldavel.quests.client.SuperiorQuestsClientEvents;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.registration.IGuiHandlerRegistration;

import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.resources.ResourceLocation;

/**
 * JEI finds this class through the annotation and creates it with the implicit no-argument
 * constructor.
 */
@JeiPlugin
public final class SuperiorQuestsJeiPlugin implements IModPlugin {
    /**
     * Identifies this plugin to JEI and must stay unique among loaded plugins.
     */
    private static final ResourceLocation UID = new ResourceLocation("superior_quests", "jei");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // Handlers are registered per screen class, so each inventory screen type gets its own
        // handler even though both return the same kind of list.
        registration.addGuiContainerHandler(InventoryScreen.class, new IGuiContainerHandler<InventoryScreen>() {
            @Override
            public List<Rect2i> getGuiExtraAreas(InventoryScreen screen) {
                return SuperiorQuestsClientEvents.getJeiExtraAreas(screen);
            }
        });
        registration.addGuiContainerHandler(CreativeModeInventoryScreen.class, new IGuiContainerHandler<CreativeModeInventoryScreen>() {
            @Override
            public List<Rect2i> getGuiExtraAreas(CreativeModeInventoryScreen screen) {
                return SuperiorQuestsClientEvents.getJeiExtraAreas(screen);
            }
        });
    }
}
