// Stand-in for Minecraft's Level (not served here): entities, a block-state map defaulting to air, game time, random,
// entity queries by box and predicate; sounds and particles are kept in lists a test can read.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.createRegistryKey(new ResourceLocation("dimension"));
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION, new ResourceLocation("overworld"));

    public final boolean isClientSide, f_46443_;
    public final RandomSource random, f_46441_;
    private final ResourceKey<Level> dimension;
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime;
    private boolean raining;
    /** What was played and spawned, for a test to read. */
    public final List<PlayedSound> sounds = new ArrayList<>();
    public final List<SpawnedParticles> particles = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, long seed) {
        this.dimension = dimension;
        this.isClientSide = this.f_46443_ = isClientSide;
        this.random = this.f_46441_ = RandomSource.create(seed);
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public ResourceKey<Level> m_46472_() { return dimension(); }
    public long getGameTime() { return gameTime; }
    public long m_46467_() { return getGameTime(); }
    public boolean isRaining() { return raining; }
    public boolean m_46471_() { return isRaining(); }
    public void setRaining(boolean r) { raining = r; }
    /**
     * Day is game time modulo 24000 below 12000, so 12500 is night; rain, thunder and fixed-time
     * dimensions play no part here, unlike Minecraft, where isDay follows the sky darkening.
     */
    public boolean isDay() { return gameTime % 24000 < 12000; }
    public boolean m_46461_() { return isDay(); }
    public DamageSources damageSources() { return damageSources; }
    public DamageSources m_269111_() { return damageSources(); }
    public abstract MinecraftServer getServer();
    public MinecraftServer m_7654_() { return getServer(); }

    // ---- blocks ----
    @Override public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos.m_7949_(), Blocks.AIR.defaultBlockState()); }
    /** setBlock: a client level only swaps the block and its block entity; a server level also calls onRemove and onPlace
     *  and notes the position for its client (blockUpdates). */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockPos p = pos.m_7949_();
        BlockState replaced = getBlockState(pos);
        if (replaced.getBlock() != state.getBlock()) { if (isClientSide) removeBlockEntity(p); else replaced.getBlock().m_6810_(replaced, this, p, state, false); }
        if (state.isAir()) blocks.remove(p); else blocks.put(p, state);
        if (replaced.getBlock() != state.getBlock()) placed(p, replaced, state);
        if (!isClientSide) blockUpdates.add(p);
        return true;
    }
    /** Positions of this server level whose block changed or was sent a block update since the host last synced its client. */
    public final java.util.Set<BlockPos> blockUpdates = new java.util.LinkedHashSet<>();
    /** Every position that holds a block, as the chunks sent to a joining client carry them. */
    public java.util.Set<BlockPos> blockPositions() { return java.util.Set.copyOf(blocks.keySet()); }
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags); }
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }
    public boolean m_46597_(BlockPos pos, BlockState state) { return setBlockAndUpdate(pos, state); }
    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }
    public boolean m_46859_(BlockPos pos) { return isEmptyBlock(pos); }

    // ---- entities ----
    public Entity getEntity(int id) { return entities.get(id); }
    public Entity m_6815_(int id) { return getEntity(id); }
    public boolean addFreshEntity(Entity e) { if (e.isRemoved()) return false; e.setLevel(this); if (dev.architectury.event.events.common.EntityEvent.ADD.invoker().add(e, this).isFalse()) return false; entities.put(e.getId(), e); return true; }
    public boolean m_7967_(Entity e) { return addFreshEntity(e); }
    public List<Entity> allEntities() { entities.values().removeIf(Entity::isRemoved); return new ArrayList<>(entities.values()); }
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> pred) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : allEntities()) if (e != except && e.getBoundingBox().m_82381_(box) && pred.test(e)) out.add(e);
        return out;
    }
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> pred) { return getEntities(except, box, pred); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> pred) {
        List<T> out = new ArrayList<>();
        for (Entity e : allEntities()) if (type.isInstance(e) && e.getBoundingBox().m_82381_(box) && pred.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> pred) { return getEntitiesOfClass(type, box, pred); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return getEntitiesOfClass(type, box); }
    public abstract List<? extends Player> players();
    public List<? extends Player> m_6907_() { return players(); }
    public Player getPlayerByUUID(UUID id) { for (Player p : players()) if (p.getUUID().equals(id)) return p; return null; }
    public Player m_46003_(UUID id) { return getPlayerByUUID(id); }

    // ---- sounds and particles ----
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new PlayedSound(sound, new Vec3(x, y, z), volume, pitch));
    }
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, x, y, z, sound, source, volume, pitch);
    }
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { playSound(except, pos, sound, source, volume, pitch); }
    /**
     * Recorded on either side with the speeds dropped, unlike Minecraft, whose server level shows
     * nothing for addParticle.
     */
    public void addParticle(ParticleOptions p, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(new SpawnedParticles(p, new Vec3(x, y, z), 1));
    }
    public void m_7106_(ParticleOptions p, double x, double y, double z, double dx, double dy, double dz) { addParticle(p, x, y, z, dx, dy, dz); }

    public record PlayedSound(SoundEvent sound, Vec3 pos, float volume, float pitch) {}
    public record SpawnedParticles(ParticleOptions options, Vec3 pos, int count) {}
    /** The nearest player within [dist] of [e], or null. */
    public Player getNearestPlayer(Entity e, double dist) {
        Player best = null;
        for (Player p : players()) if (p != e && p.distanceToSqr(e) <= dist * dist && (best == null || p.distanceToSqr(e) < best.distanceToSqr(e))) best = p;
        return best;
    }
    public Player m_45930_(Entity e, double dist) { return getNearestPlayer(e, dist); }
    /** Sky is visible from [pos] when no block stands above it in its column. */
    public boolean canSeeSky(BlockPos pos) {
        for (BlockPos p : blocks.keySet()) if (p.getX() == pos.getX() && p.getZ() == pos.getZ() && p.getY() > pos.getY()) return false;
        return true;
    }
    public boolean m_45527_(BlockPos pos) { return canSeeSky(pos); }
    /** clip: a ray march (voxel by voxel) from the context's start to its end; the first block that stops the ray, else a miss at the end. */
    public net.minecraft.world.phys.BlockHitResult clip(ClipContext c) {
        Vec3 from = c.getFrom(), to = c.getTo(), d = to.subtract(from);
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1 / d.x), tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1 / d.y), tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1 / d.z);
        double tx = sx == 0 ? Double.MAX_VALUE : (sx > 0 ? x + 1 - from.x : from.x - x) * tdx;
        double ty = sy == 0 ? Double.MAX_VALUE : (sy > 0 ? y + 1 - from.y : from.y - y) * tdy;
        double tz = sz == 0 ? Double.MAX_VALUE : (sz > 0 ? z + 1 - from.z : from.z - z) * tdz;
        double t = 0; net.minecraft.core.Direction face = net.minecraft.core.Direction.UP;
        while (t <= 1) {
            BlockPos p = new BlockPos(x, y, z);
            BlockState s = getBlockState(p);
            boolean fluid = s.isWater() || s.isLava();
            // Any non-air block stops the ray as a full cube whatever block mode the context asks
            // for, and a fluid stops it for SOURCE_ONLY as for ANY, unlike Minecraft, which tests
            // the chosen shapes and, for SOURCE_ONLY, only source fluids.
            if (!s.isAir() && (fluid ? c.fluid() != ClipContext.Fluid.NONE : true))
                return new net.minecraft.world.phys.BlockHitResult(from.add(d.scale(t)), face, p, false);
            if (tx <= ty && tx <= tz) { t = tx; tx += tdx; x += sx; face = sx > 0 ? net.minecraft.core.Direction.WEST : net.minecraft.core.Direction.EAST; }
            else if (ty <= tz) { t = ty; ty += tdy; y += sy; face = sy > 0 ? net.minecraft.core.Direction.DOWN : net.minecraft.core.Direction.UP; }
            else { t = tz; tz += tdz; z += sz; face = sz > 0 ? net.minecraft.core.Direction.NORTH : net.minecraft.core.Direction.SOUTH; }
        }
        return net.minecraft.world.phys.BlockHitResult.miss(to, face, BlockPos.m_274446_(to));
    }
    public net.minecraft.world.phys.BlockHitResult m_45547_(ClipContext c) { return clip(c); }
    // ---- block entities ----
    private final Map<BlockPos, net.minecraft.world.level.block.entity.BlockEntity> blockEntities = new HashMap<>();
    private final Map<BlockPos, Runnable> blockEntityTickers = new HashMap<>();
    /** A newly placed block: its block entity if it carries one, then its onPlace. */
    private void placed(BlockPos pos, BlockState old, BlockState state) {
        if (state.getBlock() instanceof net.minecraft.world.level.block.EntityBlock eb) { net.minecraft.world.level.block.entity.BlockEntity be = eb.m_142194_(pos, state); if (be != null) setBlockEntity(be); }
        if (!isClientSide) state.getBlock().m_6807_(state, this, pos, old, false);
    }
    public net.minecraft.world.level.block.entity.BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos.m_7949_()); }
    public net.minecraft.world.level.block.entity.BlockEntity m_7702_(BlockPos pos) { return getBlockEntity(pos); }
    /** setBlockEntity: stored at its position with the ticker its block gives for this side. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setBlockEntity(net.minecraft.world.level.block.entity.BlockEntity be) {
        // The block entity is stored even when the block at its position carries none, unlike
        // Minecraft, whose chunk then logs a warning and keeps nothing.
        BlockPos pos = be.getBlockPos();
        be.setLevel(this);
        net.minecraft.world.level.block.entity.BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be) old.setRemoved();
        BlockState state = getBlockState(pos);
        net.minecraft.world.level.block.entity.BlockEntityTicker ticker = state.getBlock() instanceof net.minecraft.world.level.block.EntityBlock eb ? eb.m_142354_(this, state, (net.minecraft.world.level.block.entity.BlockEntityType) be.getType()) : null;
        if (ticker == null) blockEntityTickers.remove(pos); else blockEntityTickers.put(pos, () -> ticker.tick(this, pos, getBlockState(pos), be));
    }
    public void m_151523_(net.minecraft.world.level.block.entity.BlockEntity be) { setBlockEntity(be); }
    public void removeBlockEntity(BlockPos pos) { net.minecraft.world.level.block.entity.BlockEntity be = blockEntities.remove(pos.m_7949_()); blockEntityTickers.remove(pos.m_7949_()); if (be != null) be.setRemoved(); }
    public void m_46747_(BlockPos pos) { removeBlockEntity(pos); }
    /** Runs every ticking block entity once (the server level's tick calls it). */
    protected void tickBlockEntities() { for (Runnable r : new ArrayList<>(blockEntityTickers.values())) r.run(); }
    /** sendBlockUpdated: the block and its block entity's update packet go to the client at its next sync (blockUpdates). */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) { if (!isClientSide) blockUpdates.add(pos.m_7949_()); }
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) { sendBlockUpdated(pos, oldState, newState, flags); }
    /** isLoaded: the stand-in loads no chunks separately, so every position is present. */
    public boolean isLoaded(BlockPos pos) { return true; }
    public boolean m_46749_(BlockPos pos) { return isLoaded(pos); }
    /** getBrightness: sky light is 15 under open sky and 0 below any block; the stand-in has no block light. */
    public int m_45517_(LightLayer layer, BlockPos pos) { return layer == LightLayer.SKY && blocks.keySet().stream().noneMatch(p -> p.getX() == pos.getX() && p.getZ() == pos.getZ() && p.getY() > pos.getY()) ? 15 : 0; }
    /** Block-breaking overlays by breaker id: the position and the crack stage 0..9. */
    public final java.util.Map<Integer, java.util.Map.Entry<BlockPos, Integer>> breakProgress = new HashMap<>();
    /** destroyBlockProgress: a stage outside 0..9 clears the breaker's overlay. */
    public void m_6801_(int breakerId, BlockPos pos, int stage) { if (stage < 0 || stage > 9) breakProgress.remove(breakerId); else breakProgress.put(breakerId, java.util.Map.entry(pos.m_7949_(), stage)); }
    /** destroyBlock: the block turns to air (the stand-in drops nothing); false when it was already air. */
    public boolean m_46961_(BlockPos pos, boolean drop) { if (getBlockState(pos).isAir()) return false; return setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3); }
    /** getMinBuildHeight / getMaxBuildHeight of an overworld-shaped level */
    public int m_141937_() { return -64; }
    public int m_151558_() { return 320; }
    /** getFluidState: the fluid the block state at [pos] holds. */
    public net.minecraft.world.level.material.FluidState m_6425_(BlockPos pos) { return getBlockState(pos).m_60819_(); }
    /** isRainingAt: rain falls where it is raining and the sky is open. */
    public boolean isRainingAt(BlockPos pos) { return isRaining() && canSeeSky(pos); }
    /**
     * Biome plays no part in isRainingAt: a snowy or dry biome counts as raining here, unlike
     * Minecraft, which also needs the biome to rain at [pos].
     */
    public boolean m_46758_(BlockPos pos) { return isRainingAt(pos); }
    /** Block events (a note block's note, a chest lid) kept in a list a test can read. */
    public final List<BlockEvent> blockEvents = new ArrayList<>();
    public record BlockEvent(BlockPos pos, net.minecraft.world.level.block.Block block, int type, int data) {}
    public void blockEvent(BlockPos pos, net.minecraft.world.level.block.Block block, int type, int data) { blockEvents.add(new BlockEvent(pos.m_7949_(), block, type, data)); }
    public void m_7696_(BlockPos pos, net.minecraft.world.level.block.Block block, int type, int data) { blockEvent(pos, block, type, data); }
    /** noCollision: no block's collision shape overlaps the entity's box. */
    public boolean noCollision(Entity e) {
        // Only block shapes are checked, unlike Minecraft, whose noCollision also counts colliding
        // entities, such as boats, and the world border.
        AABB box = e.getBoundingBox();
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    for (AABB b : getBlockState(p).getCollisionShape(this, p).toAabbs())
                        if (new AABB(b.minX + x, b.minY + y, b.minZ + z, b.maxX + x, b.maxY + y, b.maxZ + z).m_82381_(box)) return false;
                }
        return true;
    }
    public boolean m_45786_(Entity e) { return noCollision(e); }
}
