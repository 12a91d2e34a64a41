// Stand-in for Minecraft's ServerAdvancementManager (not served here): only what hexlove calls.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

/** The server's advancements, read on first ask from data/<ns>/advancements/<path>.json (its "criteria" keys). */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> loaded = new HashMap<>();

    public Advancement getAdvancement(ResourceLocation id) { return loaded.computeIfAbsent(id, ServerAdvancementManager::read); }

    private static Advancement read(ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/advancements/" + id.getPath() + ".json";
        // Reads the classpath on the first request, not data packs at reload as Minecraft does; a
        // missing file gives null, as an unknown id does there.
        try (InputStream in = ServerAdvancementManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return null;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return new Advancement(id, json.getAsJsonObject("criteria").keySet());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
