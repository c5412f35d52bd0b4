// Stand-in for FTB Quests' ClientQuestFile: the quest book on the client, read here from the JSON file given to the
// run (see examples/questbook.json), with the local team's data; it creates and keeps the QuestScreen the first
// time the player opens the quest book.
package dev.ftb.mods.ftbquests.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.ChapterGroup;
import dev.ftb.mods.ftbquests.quest.ChapterImage;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.Task;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

public class ClientQuestFile {
    public static ClientQuestFile INSTANCE;

    public TeamData selfTeamData;
    private final List<ChapterGroup> groups = new ArrayList<>();
    private final Map<Long, QuestObjectBase> objects = new HashMap<>();
    private final boolean canEdit;
    private QuestScreen questScreen;

    private ClientQuestFile(JsonObject root) {
        this.canEdit = root.has("can_edit") && root.get("can_edit").getAsBoolean();
        Map<Quest, JsonObject> questJson = new HashMap<>();
        for (JsonElement g : array(root, "groups")) {
            JsonObject groupJson = g.getAsJsonObject();
            ChapterGroup group = add(new ChapterGroup(id(groupJson), text(groupJson, "title")));
            this.groups.add(group);
            for (JsonElement c : array(groupJson, "chapters")) {
                JsonObject chapterJson = c.getAsJsonObject();
                Chapter chapter = add(new Chapter(id(chapterJson), text(chapterJson, "title"), group, icon(chapterJson)));
                for (JsonElement i : array(chapterJson, "images")) {
                    JsonObject image = i.getAsJsonObject();
                    chapter.getImages().add(new ChapterImage(num(image, "x"), num(image, "y"), num(image, "width"), num(image, "height"), icon(image)));
                }
                for (JsonElement q : array(chapterJson, "quests")) {
                    JsonObject json = q.getAsJsonObject();
                    boolean invisible = json.has("invisible") && json.get("invisible").getAsBoolean();
                    Quest quest = add(new Quest(id(json), text(json, "title"), chapter, num(json, "x"), num(json, "y"), icon(json), invisible));
                    questJson.put(quest, json);
                    for (JsonElement t : array(json, "tasks")) {
                        JsonObject task = t.getAsJsonObject();
                        add(new Task(id(task), text(task, "title"), quest, task.has("max") ? task.get("max").getAsLong() : 1L, icon(task)));
                    }
                    for (JsonElement r : array(json, "rewards")) {
                        add(new Reward(id(r.getAsJsonObject()), text(r.getAsJsonObject(), "title"), quest, icon(r.getAsJsonObject())));
                    }
                }
            }
        }
        questJson.forEach((quest, json) -> array(json, "dependencies").forEach(d -> quest.getDependencies().add(getQuest(d.getAsLong()))));
        JsonObject team = root.has("team") ? root.getAsJsonObject("team") : new JsonObject();
        this.selfTeamData = new TeamData(team.has("id") ? UUID.fromString(team.get("id").getAsString()) : UUID.nameUUIDFromBytes(new byte[0]));
        if (team.has("progress")) {
            team.getAsJsonObject("progress").entrySet().forEach(e -> this.selfTeamData.setProgress(getTask(Long.parseLong(e.getKey())), e.getValue().getAsLong()));
        }
        array(team, "claimed").forEach(e -> this.selfTeamData.getClaimedRewards().add(e.getAsLong()));
        array(team, "pinned").forEach(e -> this.selfTeamData.getPinnedQuestIds(null).add(e.getAsLong()));
    }

    /** Reads the quest book, makes it the client's quest file and prints what it holds. */
    public static ClientQuestFile load(Path path) throws IOException {
        INSTANCE = new ClientQuestFile(JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject());
        int[] quests = {0};
        INSTANCE.forAllQuests(quest -> quests[0]++);
        System.out.println("quest book: " + INSTANCE.getAllChapters().size() + " chapters, " + quests[0] + " quests");
        return INSTANCE;
    }

    public static boolean exists() {
        return INSTANCE != null;
    }

    public boolean canEdit() {
        return this.canEdit;
    }

    public Optional<QuestScreen> getQuestScreen() {
        return Optional.ofNullable(this.questScreen);
    }

    /** What opening the quest book does: the quest screen is created the first time, then opened. */
    public void openQuestBook() {
        if (this.questScreen == null) {
            this.questScreen = new QuestScreen(this);
        }
        this.questScreen.openGui();
    }

    public List<ChapterGroup> getChapterGroups() {
        return this.groups;
    }

    public List<Chapter> getAllChapters() {
        return this.groups.stream().flatMap(group -> group.getChapters().stream()).toList();
    }

    public List<Chapter> getVisibleChapters(TeamData data) {
        return this.groups.stream().flatMap(group -> group.getVisibleChapters(data).stream()).toList();
    }

    public QuestObjectBase getBase(long id) {
        return this.objects.get(id);
    }

    public Task getTask(long id) {
        return this.objects.get(id) instanceof Task task ? task : null;
    }

    public Quest getQuest(long id) {
        return this.objects.get(id) instanceof Quest quest ? quest : null;
    }

    public void forAllQuests(Consumer<Quest> action) {
        getAllChapters().forEach(chapter -> chapter.getQuests().forEach(action));
    }

    private <T extends QuestObjectBase> T add(T object) {
        if (this.objects.put(object.getId(), object) != null) {
            throw new IllegalArgumentException("quest book: id " + object.getId() + " used twice");
        }
        return object;
    }

    private static Iterable<JsonElement> array(JsonObject json, String key) {
        return json.has(key) ? json.getAsJsonArray(key) : List.of();
    }

    private static long id(JsonObject json) {
        return json.get("id").getAsLong();
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) ? json.get(key).getAsString() : "";
    }

    private static double num(JsonObject json, String key) {
        return json.has(key) ? json.get(key).getAsDouble() : 0.0D;
    }

    /** "#RRGGBB" gives a square of that colour; no icon gives the empty icon. */
    private static Icon icon(JsonObject json) {
        return json.has("icon") ? Icon.color(0xFF000000 | Integer.parseInt(json.get("icon").getAsString().substring(1), 16)) : Icon.empty();
    }
}
