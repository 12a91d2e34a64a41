// Stand-in for Minecraft's Entity (not served here): only what hexlove calls.
// Real state: id, UUID, type, level, position, motion, rotation, bounding box, removal, tags, persistent and synched data.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double xo, yo, zo;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private AABB bb;
    private RemovalReason removalReason;
    private boolean noGravity, onGround;
    private int remainingFireTicks;
    private Component customName;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    /** tickCount, hurtMarked */
    public int f_19797_;
    public boolean f_19864_;
    public float fallDistance;
    protected final SynchedEntityData entityData, f_19804_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // Both names point to one SynchedEntityData, and unlike the game, none of Entity's own
        // shared values (flags, air, custom name, silent) are defined before the subclass hook.
        this.entityData = this.f_19804_ = new SynchedEntityData(this);
        this.bb = makeBoundingBox();
        m_8097_();
    }

    // ---- synched data and saving: the SRG methods are what the host calls ----
    /** defineSynchedData */
    protected void m_8097_() { defineSynchedData(); }
    /** readAdditionalSaveData */
    protected void m_7378_(CompoundTag tag) { readAdditionalSaveData(tag); }
    /** addAdditionalSaveData */
    protected void m_7380_(CompoundTag tag) { addAdditionalSaveData(tag); }
    /** onSyncedDataUpdated */
    public void m_7350_(EntityDataAccessor<?> key) {}

    public SynchedEntityData getEntityData() { return entityData; }

    /** saveWithoutId (the bond mixin injects this name) */
    public CompoundTag m_20240_(CompoundTag tag) {
        // Writes far fewer keys than the game: no fire, air, fall distance or custom name.
        // Rotation goes under YRot and XRot, where the game writes one Rotation list.
        tag.put("Pos", doubles(x, y, z));
        tag.put("Motion", doubles(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        tag.putFloat("YRot", yRot); tag.putFloat("XRot", xRot);
        tag.putUUID("UUID", uuid);
        if (!tags.isEmpty()) { net.minecraft.nbt.ListTag l = new net.minecraft.nbt.ListTag(); tags.forEach(t -> l.add(net.minecraft.nbt.StringTag.valueOf(t))); tag.put("Tags", l); }
        if (persistentData != null) tag.put("ForgeData", persistentData.copy());
        m_7380_(tag);
        return tag;
    }
    public CompoundTag saveWithoutId(CompoundTag tag) { return m_20240_(tag); }
    /** load (the bond mixin injects this name) */
    public void m_20258_(CompoundTag tag) {
        // Motion is saved but never read back, so a reload leaves zero movement, where the game
        // restores it.
        net.minecraft.nbt.ListTag pos = tag.getList("Pos", 6);
        if (pos.size() == 3) m_6034_(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        yRot = tag.getFloat("YRot"); xRot = tag.getFloat("XRot");
        tags.clear();
        net.minecraft.nbt.ListTag t = tag.getList("Tags", 8);
        for (int i = 0; i < t.size(); i++) tags.add(t.getString(i));
        if (tag.contains("ForgeData", 10)) persistentData = tag.getCompound("ForgeData").copy();
        m_7378_(tag);
    }
    public void load(CompoundTag tag) { m_20258_(tag); }
    private static net.minecraft.nbt.ListTag doubles(double... vs) {
        net.minecraft.nbt.ListTag l = new net.minecraft.nbt.ListTag();
        for (double v : vs) l.add(net.minecraft.nbt.DoubleTag.valueOf(v));
        return l;
    }

    public int getTickCount() { return f_19797_; }
    public void setTickCount(int t) { f_19797_ = t; }
    public boolean getHurtMarked() { return f_19864_; }
    public void setHurtMarked(boolean b) { f_19864_ = b; }

    // ---- identity ----
    public int getId() { return id; }
    public int m_19879_() { return getId(); }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public UUID m_20148_() { return getUUID(); }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public EntityType<?> getType() { return type; }
    public EntityType<?> m_6095_() { return getType(); }
    public Level level() { return level; }
    public Level m_9236_() { return level(); }
    public void setLevel(Level level) { this.level = level; }
    public DamageSources damageSources() { return level.damageSources(); }
    public DamageSources m_269291_() { return damageSources(); }
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }
    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }
    public boolean hasCustomName() { return customName != null; }
    public boolean invisible;
    public boolean m_20145_() { return invisible; }
    public Component getCustomName() { return customName; }
    public void setCustomName(Component name) { customName = name; }
    public void m_6593_(Component name) { setCustomName(name); }
    public Component getDisplayName() { return customName != null ? customName : type.getDescription(); }
    public Component m_5446_() { return getDisplayName(); }
    public Component m_7770_() { return getCustomName(); }

    // ---- position, motion, rotation ----
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double m_20185_() { return getX(); }
    public double m_20186_() { return getY(); }
    public double m_20189_() { return getZ(); }
    public Vec3 position() { return new Vec3(x, y, z); }
    public Vec3 m_20182_() { return position(); }
    public BlockPos blockPosition() { return BlockPos.m_274561_(x, y, z); }
    public BlockPos m_20183_() { return blockPosition(); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; bb = makeBoundingBox(); }
    public void m_6034_(double x, double y, double z) { setPos(x, y, z); }
    public void setPos(Vec3 v) { setPos(v.x, v.y, v.z); }
    public void m_146884_(Vec3 v) { setPos(v); }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); xo = x; yo = y; zo = z; setYRot(yRot); setXRot(xRot); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { m_7678_(x, y, z, yRot, xRot); }
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }
    public void m_6021_(double x, double y, double z) { teleportTo(x, y, z); }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public Vec3 m_20184_() { return getDeltaMovement(); }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void m_20256_(Vec3 v) { setDeltaMovement(v); }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public void m_20334_(double x, double y, double z) { setDeltaMovement(x, y, z); }
    public float getYRot() { return yRot; }
    public float m_146908_() { return getYRot(); }
    public void setYRot(float r) { yRot = r; }
    public void m_146922_(float r) { setYRot(r); }
    public float getXRot() { return xRot; }
    public float m_146909_() { return getXRot(); }
    public void setXRot(float r) { xRot = r; }
    public void m_146926_(float r) { setXRot(r); }
    /** The unit vector the entity looks along, from its pitch and yaw. */
    public Vec3 getLookAngle() {
        double p = Math.toRadians(xRot), yw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yw) * Math.cos(p), -Math.sin(p), Math.cos(yw) * Math.cos(p));
    }
    public Vec3 m_20154_() { return getLookAngle(); }
    /** getPosition(partialTicks): between last tick's and this tick's position. */
    public Vec3 m_20318_(float pt) { return new Vec3(xo + (x - xo) * pt, yo + (y - yo) * pt, zo + (z - zo) * pt); }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean b) { noGravity = b; }
    public void m_20242_(boolean b) { setNoGravity(b); }
    public boolean onGround() { return onGround; }
    public boolean m_20096_() { return onGround(); }
    public void setOnGround(boolean b) { onGround = b; }
    public void resetFallDistance() { fallDistance = 0; }
    public void m_183634_() { resetFallDistance(); }

    // ---- size ----
    protected AABB makeBoundingBox() {
        float w = type == null ? 0.6F : type.getWidth(), h = type == null ? 1.8F : type.getHeight();
        return new AABB(x - w / 2, y, z - w / 2, x + w / 2, y + h, z + w / 2);
    }
    public AABB getBoundingBox() { return bb; }
    public AABB m_20191_() { return getBoundingBox(); }
    public void setBoundingBox(AABB b) { bb = b; }
    public float getBbWidth() { return (float) bb.maxX - (float) bb.minX; }
    public float m_20205_() { return getBbWidth(); }
    public float getBbHeight() { return (float) (bb.maxY - bb.minY); }
    public float m_20206_() { return getBbHeight(); }
    public float getEyeHeight() { return getBbHeight() * 0.85F; }
    public float m_20192_() { return getEyeHeight(); }
    public double getEyeY() { return y + getEyeHeight(); }
    public double m_20188_() { return getEyeY(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public Vec3 m_146892_() { return getEyePosition(); }

    // ---- distance ----
    public double distanceToSqr(double px, double py, double pz) { double dx = x - px, dy = y - py, dz = z - pz; return dx * dx + dy * dy + dz * dz; }
    public double m_20275_(double px, double py, double pz) { return distanceToSqr(px, py, pz); }
    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
    public double m_20238_(Vec3 v) { return distanceToSqr(v); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }
    public double m_20280_(Entity e) { return distanceToSqr(e); }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }
    public float m_20270_(Entity e) { return distanceTo(e); }

    // ---- life ----
    public void tick() {
        // In the game, the level stores the old position and bumps tickCount before calling tick.
        // Here tick does both, so an override that skips super.tick() freezes them. Fire only
        // counts down and never burns.
        xo = x; yo = y; zo = z; yRotO = yRot; xRotO = xRot;
        f_19797_++;
        if (remainingFireTicks > 0) remainingFireTicks--;
    }
    /** tick: the entry point the host calls each tick */
    public void m_8119_() { tick(); }
    public boolean isAlive() { return !isRemoved(); }
    public boolean m_6084_() { return isAlive(); }
    public boolean isRemoved() { return removalReason != null; }
    public boolean m_213877_() { return isRemoved(); }
    public RemovalReason getRemovalReason() { return removalReason; }
    /** remove */
    public void m_142687_(RemovalReason reason) { setRemoved(reason); }
    public void remove(RemovalReason reason) { m_142687_(reason); }
    /**
     * Only records the first reason, where the game also dismounts riders and tells the level to
     * drop the entity.
     */
    protected void setRemoved(RemovalReason reason) { if (removalReason == null) removalReason = reason; }
    public void discard() { m_142687_(RemovalReason.DISCARDED); }
    public void m_146870_() { discard(); }
    /** shouldBeSaved */
    public boolean m_142391_() { return removalReason == null || removalReason.shouldSave(); }
    public boolean isSpectator() { return false; }
    public boolean m_5833_() { return isSpectator(); }
    public boolean isPushable() { return false; }
    public boolean m_6094_() { return isPushable(); }
    /**
     * Always false, and setSprinting ignores its argument, where the game keeps sprinting in a
     * shared flag.
     */
    public boolean isSprinting() { return false; }
    public void setSprinting(boolean b) {}
    public void m_6858_(boolean b) { setSprinting(b); }

    // ---- fire, water, damage, sound ----
    public void setSecondsOnFire(int s) { remainingFireTicks = Math.max(remainingFireTicks, s * 20); }
    public void m_20254_(int s) { setSecondsOnFire(s); }
    public int getRemainingFireTicks() { return remainingFireTicks; }
    /**
     * The game answers false for fire-immune entities whatever the tick count, while this checks
     * the ticks alone.
     */
    public boolean isOnFire() { return remainingFireTicks > 0; }
    public void clearFire() { remainingFireTicks = 0; }
    public void m_20095_() { clearFire(); }
    /**
     * Looks only at the block at the feet, where the game tracks fluid contact across the bounding
     * box.
     */
    public boolean isInWater() { return level.getBlockState(blockPosition()).isWater(); }
    public boolean m_20069_() { return isInWater(); }
    /**
     * isInWaterOrRain: true for any rain at all, where the game needs rain falling on this block
     * position.
     */
    public boolean m_20071_() { return isInWater() || level.isRaining(); }
    /** isInWaterOrBubble: the stand-in has no bubble columns, so this is water alone. */
    public boolean m_20072_() { return isInWater(); }
    /** hurt: the plain entity takes no damage; living entities override. */
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    public boolean hurt(DamageSource source, float amount) { return m_6469_(source, amount); }
    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!isSilent()) level.playSound(null, x, y, z, sound, getSoundSource(), volume, pitch);
    }
    public void m_5496_(SoundEvent sound, float volume, float pitch) { playSound(sound, volume, pitch); }
    public boolean isSilent() { return silent; }
    private boolean silent;
    public void setSilent(boolean b) { silent = b; }
    public void m_20225_(boolean b) { setSilent(b); }
    public net.minecraft.sounds.SoundSource getSoundSource() { return net.minecraft.sounds.SoundSource.NEUTRAL; }

    @Override public String toString() { return getClass().getSimpleName() + "#" + id + "[" + x + ", " + y + ", " + z + "]"; }

    public enum RemovalReason {
        /**
         * Unlike the game, where CHANGED_DIMENSION destroys and neither it nor
         * UNLOADED_WITH_PLAYER is saved, both are kept and saved here.
         */
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);
        private final boolean destroy;
        RemovalReason(boolean destroy) { this.destroy = destroy; }
        public boolean shouldDestroy() { return destroy; }
        public boolean shouldSave() { return !destroy; }
    }
    private boolean shiftKeyDown;
    /** hasImpulse */
    public boolean f_19812_;
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public boolean m_6144_() { return isShiftKeyDown(); }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public void m_20260_(boolean down) { setShiftKeyDown(down); }

    /** interact: a player right-clicks this entity; plain entities do nothing. */
    public net.minecraft.world.InteractionResult m_6096_(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) { return interact(player, hand); }
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) { return net.minecraft.world.InteractionResult.PASS; }
    public double getY(double scale) { return y + getBbHeight() * scale; }
    public double m_20227_(double scale) { return getY(scale); }
    /** Brightness at the feet from 0 to 1: the open sky by day, dark by night (the stand-in has no block light). */
    public float getLightLevelDependentMagicValue() { return level().isDay() ? level().m_45517_(net.minecraft.world.level.LightLayer.SKY, blockPosition()) / 15f : 0f; }
    /** getViewVector(partialTicks): the look vector from pitch and yaw between last tick's and this tick's. */
    public Vec3 m_20252_(float pt) {
        double p = Math.toRadians(xRotO + (xRot - xRotO) * pt), yw = Math.toRadians(-(yRotO + (yRot - yRotO) * pt));
        return new Vec3(Math.sin(yw) * Math.cos(p), -Math.sin(p), Math.cos(yw) * Math.cos(p));
    }
    private float maxUpStep = this instanceof LivingEntity ? 0.6f : 0f;
    public float maxUpStep() { return maxUpStep; }
    public void setMaxUpStep(float step) { maxUpStep = step; }
    protected void defineSynchedData() {}
    protected void readAdditionalSaveData(CompoundTag tag) {}
    protected void addAdditionalSaveData(CompoundTag tag) {}
    public boolean shouldBeSaved() { return m_142391_(); }
    /** noPhysics */
    public boolean f_19794_;
    public boolean getNoPhysics() { return f_19794_; }
    public void setNoPhysics(boolean b) { f_19794_ = b; }
    /** horizontalCollision: set by movement that ran into a wall */
    public boolean horizontalCollision;
    /** invulnerableTime */
    public int f_19802_;
    public int getInvulnerableTime() { return f_19802_; }
    public void setInvulnerableTime(int t) { f_19802_ = t; }
    public float getF_19789_() { return fallDistance; }
    public void setF_19789_(float d) { fallDistance = d; }
    /** lerpTo: a position update from the server; the plain entity moves there at once */
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) { lerpTo(x, y, z, yRot, xRot, steps, teleport); }
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) { setPos(x, y, z); setRot(yRot, xRot); }
    protected void setRot(float yRot, float xRot) { setYRot(yRot % 360.0F); setXRot(xRot % 360.0F); }
    protected void m_19915_(float yRot, float xRot) { setRot(yRot, xRot); }
    public boolean m_20142_() { return isSprinting(); }
    public boolean m_6060_() { return isOnFire(); }
    /** shouldRenderAtSqrDistance */
    public boolean m_6783_(double d) { return shouldRenderAtSqrDistance(d); }
    /**
     * The game uses the box's average side times a view setting: a 0.6 by 1.8 box averages 1.0,
     * giving 64 blocks. Here (0.6 + 1.8) / 2 = 1.2 gives 76.8.
     */
    public boolean shouldRenderAtSqrDistance(double d) { double s = (getBbWidth() + getBbHeight()) / 2.0 * 64.0; return d < s * s; }
    /** getBoundingBoxForCulling */
    public AABB m_6921_() { return getBoundingBoxForCulling(); }
    public AABB getBoundingBoxForCulling() { return getBoundingBox(); }
    private int airSupply = 300;
    public void setAirSupply(int air) { airSupply = air; }
    public void m_20301_(int air) { setAirSupply(air); }
    /** isAlliedTo: the stand-in world has no teams, so nobody is allied. */
    public boolean isAlliedTo(Entity other) { return false; }
    public boolean m_7307_(Entity other) { return isAlliedTo(other); }
    /** yRotO and xRotO under their SRG field names (Kotlin reads these getters as the fields f_19859_ and f_19860_). */
    public float getF_19859_() { return yRotO; }
    public float getF_19860_() { return xRotO; }
    private int ticksFrozen;
    /** setTicksFrozen / getTicksFrozen: how long the entity has stood in powder snow */
    public void setTicksFrozen(int t) { ticksFrozen = t; }
    public void m_146917_(int t) { setTicksFrozen(t); }
    public int getTicksFrozen() { return ticksFrozen; }
    public int m_146888_() { return getTicksFrozen(); }
    /** spawnAtLocation: drops the stack as an item entity where this entity stands. */
    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(net.minecraft.world.item.ItemStack stack) {
        if (stack.isEmpty() || level.isClientSide) return null;
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level, x, y, z, stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }
    public net.minecraft.world.entity.item.ItemEntity m_19983_(net.minecraft.world.item.ItemStack stack) { return spawnAtLocation(stack); }
    /** isPushedByFluid */
    public boolean m_6063_() { return isPushedByFluid(); }
    public boolean isPushedByFluid() { return true; }
    /** causeFallDamage: the stand-in world deals no fall damage. */
    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return causeFallDamage(distance, multiplier, source); }
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }
    /** fireImmune: as its type says. */
    public boolean m_5825_() { return type != null && type.fireImmune(); }
    public boolean fireImmune() { return m_5825_(); }
}
