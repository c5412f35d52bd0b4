// Stand-in for Forge 47's RegisterKeyMappingsEvent: mods register their key mappings (printed).
package net.minecraftforge.client.event;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    /**
     * Only prints; the game also adds the mapping to the options.
     */
    public void register(KeyMapping mapping) {
        System.out.println("key mapping: " + mapping.getName() + " = " + InputConstants.keyName(mapping.getKeyCode()) + " (" + mapping.getCategory() + ")");
    }
}
