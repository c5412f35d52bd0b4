/*
 * Mod entry point whose constructor runs SuperiorQuestsForgeClient.bootstrap only on the physical
 * client. The serializable SafeRunnable intersection cast is the form safeRunWhenOn expects, which
 * keeps the client class from loading on a dedicated server.
 */
package com.aldavel.quests.forge1201;

import java.io.Serializable;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;

@Mod("superior_quests")
public final class SuperiorQuestsForgeMod {
    public SuperiorQuestsForgeMod() {
        DistExecutor.safeRunWhenOn(Dist.CLIENT,
                () -> (DistExecutor.SafeRunnable & Serializable) SuperiorQuestsForgeClient::bootstrap);
    }
}
