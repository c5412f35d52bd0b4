// Stand-in for FTB Quests' mod class: on the client it loads the quest book handed to the run and adds the
// commands that stand for the player opening the book and for the server's progress packets.
package dev.ftb.mods.ftbquests;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.FTBQuestsNetClient;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Date;

import net.minecraftforge.fml.common.Mod;

import standin.host.Host;

@Mod("ftbquests")
public class FTBQuests {
    public FTBQuests() {
        Path book = Host.questBookPath();
        if (book != null) {
            try {
                ClientQuestFile.load(book);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        Host.registerCommand("questbook", args -> file().openQuestBook());
        Host.registerCommand("complete", args -> {
            long id = Long.parseLong(args[0]);
            if (file().getBase(id) == null) {
                throw new IllegalArgumentException("no quest object " + id);
            }
            FTBQuestsNetClient.objectCompleted(file().selfTeamData.getTeamId(), id, new Date());
        });
        Host.registerCommand("progress", args -> {
            long id = Long.parseLong(args[0]);
            if (file().getTask(id) == null) {
                throw new IllegalArgumentException("no task " + id);
            }
            FTBQuestsNetClient.updateTaskProgress(file().selfTeamData.getTeamId(), id, Long.parseLong(args[1]));
        });
    }

    private static ClientQuestFile file() {
        if (!ClientQuestFile.exists()) {
            throw new IllegalStateException("no quest book (start with --quests BOOK.json)");
        }
        return ClientQuestFile.INSTANCE;
    }
}
