// Stand-in for Minecraft's Language (net.minecraft.locale): the translation map Component.translatable reads (key fallback).
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

public class Language {
    private static final Map<String, String> STORAGE = new ConcurrentHashMap<>();
    private static final Language INSTANCE = new Language();

    protected Language() {}

    public static Language getInstance() {
        return INSTANCE;
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return STORAGE.getOrDefault(key, fallback);
    }

    /** Reads a lang json ({"key": "text", ...}) and hands each entry to {@code output}. */
    public static void loadFromJson(InputStream stream, BiConsumer<String, String> output) {
        JsonObject object = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            output.accept(entry.getKey(), entry.getValue().getAsString());
        }
    }

    /** Stand-in helper: adds the entries of a lang json (e.g. assets/<ns>/lang/en_us.json) to the map. */
    public static void load(InputStream stream) {
        loadFromJson(stream, STORAGE::put);
    }
}
