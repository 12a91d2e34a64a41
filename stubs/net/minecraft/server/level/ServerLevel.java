// Stand-in for Minecraft's ServerLevel (not served here): the server's level; its tick advances time and ticks every entity.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, false, seed);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : allEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }
    public Entity getEntity(UUID id) { for (Entity e : allEntities()) if (e.getUUID().equals(id)) return e; return null; }
    public Entity m_8791_(UUID id) { return getEntity(id); }
    private final net.minecraft.world.level.saveddata.DimensionDataStorage dataStorage = new net.minecraft.world.level.saveddata.DimensionDataStorage();
    public net.minecraft.world.level.saveddata.DimensionDataStorage getDataStorage() { return dataStorage; }

    /** sendParticles: recorded; returns the count sent. */
    public <T extends ParticleOptions> int sendParticles(T p, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // This only records the particles and returns count, unlike Minecraft, which sends them to
        // players in range and returns how many players got them.
        particles.add(new SpawnedParticles(p, new Vec3(x, y, z), count));
        return count;
    }
    public <T extends ParticleOptions> int m_8767_(T p, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return sendParticles(p, x, y, z, count, dx, dy, dz, speed);
    }

    /** One server tick of this level: game time, then each entity still in it. */
    public void tick() {
        // A tick here only advances game time, ticks entities and block entities and fires the
        // post event, unlike Minecraft, which also runs weather and chunks.
        gameTime++;
        for (Entity e : allEntities()) if (!e.isRemoved()) e.m_8119_();
        tickBlockEntities();
        dev.architectury.event.events.common.TickEvent.SERVER_LEVEL_POST.invoker().tick(this);
    }
    @Override public List<ServerPlayer> m_6907_() { return players(); }
    /** sendParticles to one player (force: beyond the normal range): recorded; true when sent. */
    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer to, T p, boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { particles.add(new SpawnedParticles(p, new Vec3(x, y, z), count)); return true; }
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public ServerChunkCache m_7726_() { return getChunkSource(); }
}
