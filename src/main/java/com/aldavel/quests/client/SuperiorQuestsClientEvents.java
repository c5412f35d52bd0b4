/*
 * Routes screen, render, input and tick events to one shared inventory quest widget controller
 * kept in a static field. Opening a survival or creative inventory screen replaces that
 * controller. Other screens drop it unless it is pinned outside the inventory. Input and render
 * calls reach the controller only when it reports being for the given screen. When no screen is
 * open, the HUD path draws a pinned widget.
 */
package com.aldavel.quests.client;

import com.aldavel.quests.client.widget.InventoryQuestWidgetController;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.Rect2i;

public final class SuperiorQuestsClientEvents
{
    /**
     * Single controller shared by every handler; null when no inventory widget is live or pinned.
     */
    private static InventoryQuestWidgetController activeWidget;

    private SuperiorQuestsClientEvents()
    {
    }

    /**
     * Each init of an inventory or creative screen builds a fresh controller and closes the
     * earlier one, pinned or not.
     */
    public static void onScreenInit(Screen screen)
    {
        if (screen instanceof InventoryScreen inventoryScreen)
        {
            replaceActiveWidget(new InventoryQuestWidgetController(inventoryScreen));
            return;
        }

        if (screen instanceof CreativeModeInventoryScreen creativeScreen)
        {
            replaceActiveWidget(new InventoryQuestWidgetController(creativeScreen));
            return;
        }

        // Other screens keep a pinned widget so the HUD path can still draw it; an unpinned one is
        // closed and dropped.
        if (activeWidget == null || !activeWidget.isPinnedOutsideInventory())
        {
            clearActiveWidget();
        }
    }

    public static void onRenderPost(Screen screen, GuiGraphics graphics, int mouseX, int mouseY)
    {
        InventoryQuestWidgetController widget = activeWidget;
        if (widget == null || !widget.isFor(screen))
        {
            return;
        }

        widget.render(graphics, mouseX, mouseY);
        widget.maybeCapturePinnedSnapshot();
    }

    public static void onRenderPinnedHud(GuiGraphics graphics, int guiWidth, int guiHeight)
    {
        InventoryQuestWidgetController widget = activeWidget;
        Minecraft minecraft = Minecraft.m_91087_();
        // Draws only when the client's current-screen field is null, meaning no screen is open,
        // and the widget is pinned.
        if (widget == null || minecraft.f_91080_ != null || !widget.isPinnedOutsideInventory())
        {
            return;
        }

        // The HUD path has no cursor, so Integer.MIN_VALUE is passed as a mouse position far
        // outside any on-screen element.
        widget.renderPinnedHud(graphics, Integer.MIN_VALUE, Integer.MIN_VALUE);
        widget.renderPinnedTooltip(graphics, guiWidth, guiHeight);
    }

    public static boolean onMousePressed(Screen screen, double mouseX, double mouseY, int button)
    {
        // Short-circuits to false when there is no widget or it was built for another screen;
        // otherwise the widget's own answer is returned.
        return activeWidget != null && activeWidget.isFor(screen) && activeWidget.mousePressed(mouseX, mouseY, button);
    }

    public static boolean onMouseDragged(Screen screen, double mouseX, double mouseY, int button, double dragX, double dragY)
    {
        return activeWidget != null
                && activeWidget.isFor(screen)
                && activeWidget.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    public static boolean onMouseReleased(Screen screen, double mouseX, double mouseY, int button)
    {
        return activeWidget != null && activeWidget.isFor(screen) && activeWidget.mouseReleased(mouseX, mouseY, button);
    }

    public static boolean onMouseScrolled(Screen screen, double mouseX, double mouseY, double scrollDelta)
    {
        return activeWidget != null && activeWidget.isFor(screen) && activeWidget.mouseScrolled(mouseX, mouseY, scrollDelta);
    }

    public static void onClientTick()
    {
        InventoryQuestWidgetController widget = activeWidget;

        Screen current = Minecraft.m_91087_().f_91080_;
        // Computed once per tick, so ticking and key toggles both need the widget's own screen to
        // be the current one.
        boolean ownsScreen = widget != null && current != null && widget.isFor(current);
        if (ownsScreen)
        {
            widget.clientTick();
        }

        KeyMapping toggleWidgetKey = SuperiorQuestsClient.getToggleWidgetKey();
        // Null until setToggleWidgetKey has been called; until then no key presses are polled.
        if (toggleWidgetKey == null)
        {
            return;
        }

        // Drains every queued key press this tick, so two quick presses toggle twice and end where
        // they started. Presses made while the widget's inventory is not open are dropped, so they
        // do not toggle it later.
        while (toggleWidgetKey.m_90859_())
        {
            if (ownsScreen)
            {
                widget.toggleCollapsed();
            }
        }
    }

    public static void onScreenClosing(Screen screen)
    {
        InventoryQuestWidgetController widget = activeWidget;
        if (widget == null || !widget.isFor(screen))
        {
            return;
        }

        // A pinned widget outlives its screen: a snapshot is taken now and the controller stays
        // active for the HUD.
        if (widget.isPinnedOutsideInventory())
        {
            widget.capturePinnedSnapshotNow();
            return;
        }

        clearActiveWidget();
    }

    public static List<Rect2i> getJeiExtraAreas(InventoryScreen screen)
    {
        return getJeiExtraAreasInternal(screen);
    }

    public static InventoryQuestWidgetController getActiveWidget()
    {
        return activeWidget;
    }

    public static List<Rect2i> getJeiExtraAreas(CreativeModeInventoryScreen screen)
    {
        return getJeiExtraAreasInternal(screen);
    }

    /**
     * Reports extra areas only for the screen the widget belongs to; any other screen, or no
     * widget, gets an empty list.
     */
    private static List<Rect2i> getJeiExtraAreasInternal(Screen screen)
    {
        if (activeWidget == null || !activeWidget.isFor(screen))
        {
            return Collections.emptyList();
        }

        return activeWidget.getJeiExtraAreas();
    }

    private static void replaceActiveWidget(InventoryQuestWidgetController newWidget)
    {
        // The old controller is closed before the field is replaced, so at most one controller
        // stays open.
        InventoryQuestWidgetController previous = activeWidget;
        if (previous != null)
        {
            previous.close();
        }

        activeWidget = newWidget;
    }

    private static void clearActiveWidget()
    {
        InventoryQuestWidgetController previous = activeWidget;
        // The field is cleared before close runs, so any handler reached during close finds no
        // widget.
        activeWidget = null;
        if (previous != null)
        {
            previous.close();
        }
    }
}
