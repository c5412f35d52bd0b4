/*
 * Runs client setup by initializing the widget config manager, and stores the key mapping that
 * toggles the widget; the mapping stays null until setToggleWidgetKey is called.
 */
package com.aldavel.quests.client;

import com.aldavel.quests.client.config.SuperiorQuestsWidgetConfigManager;

import net.minecraft.client.KeyMapping;

public final class SuperiorQuestsClient
{
    private static KeyMapping toggleWidgetKey;

    private SuperiorQuestsClient()
    {
    }

    public static void initialize()
    {
        SuperiorQuestsWidgetConfigManager.init();
    }

    public static void setToggleWidgetKey(KeyMapping keyMapping)
    {
        toggleWidgetKey = keyMapping;
    }

    public static KeyMapping getToggleWidgetKey()
    {
        return toggleWidgetKey;
    }
}
