/*
 * Connects the client side to Forge. bootstrap gives the platform layer the Forge config
 * directory, registers the setup and key-mapping listeners on the mod event bus, and registers the
 * screen, overlay, mouse, tick and screen-closing listeners on the global Forge bus. Each listener
 * unpacks its event and forwards the values to SuperiorQuestsClientEvents or SuperiorQuestsClient.
 * For the four mouse events, a true result from the handler cancels the Forge event. bootstrap
 * uses FMLJavaModLoadingContext.get(), which resolves the mod currently being constructed, so it
 * is called from the mod constructor.
 */
package com.aldavel.quests.forge1201;

import com.mojang.blaze3d.platform.InputConstants;
import com.aldavel.quests.client.SuperiorQuestsClient;
import com.aldavel.quests.client.SuperiorQuestsClientEvents;
import com.aldavel.quests.platform.SuperiorQuestsPlatform;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

public final class SuperiorQuestsForgeClient {
    private SuperiorQuestsForgeClient() {
    }

    public static void bootstrap() {
        // A supplier, so the config path is read when the platform layer asks for it, not at
        // bootstrap.
        SuperiorQuestsPlatform.setConfigDirSupplier(() -> FMLPaths.CONFIGDIR.get());

        // Client setup and key-mapping registration are mod lifecycle events, which Forge posts on
        // the mod bus and not on MinecraftForge.EVENT_BUS.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.addListener(SuperiorQuestsForgeClient::onClientSetup);
        modBus.addListener(SuperiorQuestsForgeClient::onRegisterKeyMappings);

        MinecraftForge.EVENT_BUS.addListener(SuperiorQuestsForgeClient::onScreenInit);
        MinecraftForge.EVENT_BUS.addListener(SuperiorQuestsForgeClient::onRenderPost);
        MinecraftForge.EVENT_BUS.addListener(SuperiorQuestsForgeClient::onRenderGuiOverlayPost);
        MinecraftForge.EVENT_BUS.addListener(SuperiorQuestsForgeClient::onMousePressed);
        MinecraftForge.EVENT_BUS.addListener(SuperiorQuestsForgeClient::onMouseDragged);
        MinecraftForge.EVENT_BUS.addListener(SuperiorQuestsForgeClient::onMouseReleased);
        MinecraftForge.EVENT_BUS.addListener(SuperiorQuestsForgeClient::onMouseScrolled);
        MinecraftForge.EVENT_BUS.addListener(SuperiorQuestsForgeClient::onClientTick);
        MinecraftForge.EVENT_BUS.addListener(SuperiorQuestsForgeClient::onScreenClosing);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // Client setup listeners can run in parallel off the main thread; enqueueWork runs
        // initialize on the main thread once that phase ends.
        event.enqueueWork(SuperiorQuestsClient::initialize);
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // Defaults to the U key as a keysym code; both strings are translation keys for the
        // controls screen.
        KeyMapping toggleWidgetKey = new KeyMapping(
                "key.superior_quests.toggle_widget",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_U,
                "key.category.superior_quests");
        event.register(toggleWidgetKey);
        // The instance that was registered is also stored in SuperiorQuestsClient, so both refer
        // to the same binding and its user-chosen key.
        SuperiorQuestsClient.setToggleWidgetKey(toggleWidgetKey);
    }

    private static void onScreenInit(ScreenEvent.Init.Post event) {
        SuperiorQuestsClientEvents.onScreenInit(event.getScreen());
    }

    private static void onRenderPost(ScreenEvent.Render.Post event) {
        SuperiorQuestsClientEvents.onRenderPost(
                event.getScreen(),
                event.getGuiGraphics(),
                event.getMouseX(),
                event.getMouseY());
    }

    private static void onRenderGuiOverlayPost(RenderGuiOverlayEvent.Post event) {
        // Draw the pinned HUD once per frame, right after the player list overlay
        if (!VanillaGuiOverlay.PLAYER_LIST.id().equals(event.getOverlay().id())) {
            return;
        }
        SuperiorQuestsClientEvents.onRenderPinnedHud(
                event.getGuiGraphics(),
                event.getWindow().m_85445_(),
                event.getWindow().m_85446_());
    }

    /**
     * Pre events fire before the screen handles the input, so when onMousePressed returns true,
     * canceling keeps the press from reaching the screen underneath.
     */
    private static void onMousePressed(ScreenEvent.MouseButtonPressed.Pre event) {
        if (SuperiorQuestsClientEvents.onMousePressed(
                event.getScreen(),
                event.getMouseX(),
                event.getMouseY(),
                event.getButton())) {
            event.setCanceled(true);
        }
    }

    /**
     * Same rule as for presses: a true result stops the drag, with its x and y deltas, from
     * reaching the screen.
     */
    private static void onMouseDragged(ScreenEvent.MouseDragged.Pre event) {
        if (SuperiorQuestsClientEvents.onMouseDragged(
                event.getScreen(),
                event.getMouseX(),
                event.getMouseY(),
                event.getMouseButton(),
                event.getDragX(),
                event.getDragY())) {
            event.setCanceled(true);
        }
    }

    /**
     * Same rule for releases, which keeps a release away from the screen whenever the handler
     * claims it.
     */
    private static void onMouseReleased(ScreenEvent.MouseButtonReleased.Pre event) {
        if (SuperiorQuestsClientEvents.onMouseReleased(
                event.getScreen(),
                event.getMouseX(),
                event.getMouseY(),
                event.getButton())) {
            event.setCanceled(true);
        }
    }

    /**
     * Same rule for scrolling; the scroll delta is forwarded as Forge reports it.
     */
    private static void onMouseScrolled(ScreenEvent.MouseScrolled.Pre event) {
        if (SuperiorQuestsClientEvents.onMouseScrolled(
                event.getScreen(),
                event.getMouseX(),
                event.getMouseY(),
                event.getScrollDelta())) {
            event.setCanceled(true);
        }
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        // ClientTickEvent fires twice per tick, once at START and once at END; filtering to END
        // runs onClientTick once per tick, after the game's own tick work.
        if (event.phase == TickEvent.Phase.END) {
            SuperiorQuestsClientEvents.onClientTick();
        }
    }

    private static void onScreenClosing(ScreenEvent.Closing event) {
        SuperiorQuestsClientEvents.onScreenClosing(event.getScreen());
    }
}
