/*
 * Hooks the end of two static client handlers in FTB Quests. After each completed quest object or
 * task progress update has been processed, the team id, object id and any progress value reach
 * FtbQuestsProgressBridge. This runs whether or not the embedded context is active; the completion
 * time is not passed on.
 */
package com.aldavel.quests.mixin.ftbquests;

import com.aldavel.quests.client.compat.ftbquests.FtbQuestsProgressBridge;

import dev.ftb.mods.ftbquests.client.FTBQuestsNetClient;

import java.util.Date;
import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = FTBQuestsNetClient.class, remap = false)
public abstract class FTBQuestsNetClientMixin {
    @Inject(method = "objectCompleted", at = @At("TAIL"))
    private static void superiorQuests$onObjectCompleted(UUID teamId, long id, Date time, CallbackInfo ci) {
        FtbQuestsProgressBridge.onQuestObjectCompleted(teamId, id);
    }

    @Inject(method = "updateTaskProgress", at = @At("TAIL"))
    private static void superiorQuests$onUpdateTaskProgress(UUID teamId, long taskId, long progress, CallbackInfo ci) {
        FtbQuestsProgressBridge.onTaskProgressUpdated(teamId, taskId, progress);
    }
}
