// Stand-in for Minecraft's ClientLevel (not served here): the stand-in client's level, a Level with isClientSide set.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, long seed) { super(dimension, true, seed); }

    @Override public MinecraftServer getServer() { return null; }
    @Override public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : allEntities()) if (e instanceof AbstractClientPlayer p) out.add(p);
        return out;
    }
    public Iterable<Entity> entitiesForRendering() { return allEntities(); }
    public Iterable<Entity> m_104735_() { return entitiesForRendering(); }
    /** One client tick: game time and every entity. */
    public void tick() {
        gameTime++;
        for (Entity e : allEntities()) if (!e.isRemoved()) e.m_8119_();
    }
}
