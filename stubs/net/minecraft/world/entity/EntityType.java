// Stand-in for Minecraft's EntityType (not served here): a factory with a category, size and fire immunity, built through its
// Builder; the vanilla types the stand-ins and hexlove name are registered in BuiltInRegistries.ENTITY_TYPE under their game ids.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.Squid;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.sniffer.Sniffer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final boolean fireImmune;
    private final float width, height;

    private EntityType(EntityFactory<T> factory, MobCategory category, boolean fireImmune, float width, float height) {
        this.factory = factory; this.category = category; this.fireImmune = fireImmune; this.width = width; this.height = height;
    }

    public float getWidth() { return width; }
    public float getHeight() { return height; }

    /** create: a new entity of this type in the level, or null when the type has no factory. */
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }
    public T m_20615_(Level level) { return create(level); }

    public static ResourceLocation getKey(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.getKey(type); }
    public String getDescriptionId() {
        ResourceLocation id = getKey(this);
        return id == null ? "entity.unregistered" : "entity." + id.getNamespace() + "." + id.getPath();
    }
    public String m_20675_() { return getDescriptionId(); }
    public net.minecraft.network.chat.Component getDescription() { return net.minecraft.network.chat.Component.m_237115_(getDescriptionId()); }
    public net.minecraft.network.chat.Component m_20676_() { return getDescription(); }

    /**
     * This stub prints the registry id, or "unregistered entity type" when there is none, whereas
     * Minecraft's EntityType.toString returns the description id.
     */
    @Override public String toString() { ResourceLocation id = getKey(this); return id == null ? "unregistered entity type" : id.toString(); }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
    public boolean is(net.minecraft.tags.TagKey<EntityType<?>> tag) { return tag.contains(getKey(this)); }
    public boolean m_204039_(net.minecraft.tags.TagKey<EntityType<?>> tag) { return is(tag); }
    /** fireImmune: as the type was built. */
    public boolean fireImmune() { return fireImmune; }
    public boolean m_20672_() { return fireImmune(); }

    /** Builds a type: a factory and a category, then its size and whether fire harms it. */
    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private boolean fireImmune;
        private float width = 0.6F, height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        /** A type nothing is created from (players, items, projectiles the game spawns itself). */
        public static <T extends Entity> Builder<T> createNothing(MobCategory category) { return new Builder<>(null, category); }
        public Builder<T> sized(float width, float height) { this.width = width; this.height = height; return this; }
        public Builder<T> fireImmune() { fireImmune = true; return this; }
        /**
         * The id is ignored here, and the type gets its name only when register puts it in the
         * registry; Minecraft's build also uses the id to look up the entity's data-fixer type.
         */
        public EntityType<T> build(String id) { return new EntityType<>(factory, category, fireImmune, width, height); }
    }

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, new ResourceLocation("minecraft", id), builder.build(id));
    }

    /** The boss types SpellPacify leaves alone: the ender dragon, the wither, the warden and the elder guardian. */
    public static final EntityType<Entity> f_20565_ = register("ender_dragon", Builder.createNothing(MobCategory.MONSTER).fireImmune().sized(16F, 8F)),
        f_20496_ = register("wither", Builder.createNothing(MobCategory.MONSTER).fireImmune().sized(0.9F, 3.5F)),
        f_20563_ = register("elder_guardian", Builder.createNothing(MobCategory.MONSTER).sized(1.9975F, 1.9975F));
    /**
     * The ender dragon, wither and elder guardian above are built with no factory here, so create
     * gives null for them, unlike Minecraft, which builds those mobs; the warden is created as in
     * the game.
     */
    public static final EntityType<Warden> f_217015_ = register("warden", Builder.of(Warden::new, MobCategory.MONSTER).fireImmune().sized(0.9F, 2.9F));
    public static final EntityType<Allay> ALLAY = register("allay", Builder.of(Allay::new, MobCategory.CREATURE).sized(0.35F, 0.6F));
    /**
     * Arrow, fireball, item, small fireball and snowball also have no factory in this stub, so
     * create returns null for them, while Minecraft gives each of these types a factory; player is
     * factory-less there as well.
     */
    public static final EntityType<Arrow> ARROW = register("arrow", Builder.<Arrow>createNothing(MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<Bat> BAT = register("bat", Builder.of(Bat::new, MobCategory.AMBIENT).sized(0.5F, 0.9F));
    public static final EntityType<Blaze> BLAZE = register("blaze", Builder.of(Blaze::new, MobCategory.MONSTER).fireImmune().sized(0.6F, 1.8F));
    public static final EntityType<Cat> CAT = register("cat", Builder.of(Cat::new, MobCategory.CREATURE).sized(0.6F, 0.7F));
    public static final EntityType<Chicken> CHICKEN = register("chicken", Builder.of(Chicken::new, MobCategory.CREATURE).sized(0.4F, 0.7F));
    public static final EntityType<Creeper> CREEPER = register("creeper", Builder.of(Creeper::new, MobCategory.MONSTER).sized(0.6F, 1.7F));
    public static final EntityType<EnderMan> ENDERMAN = register("enderman", Builder.of(EnderMan::new, MobCategory.MONSTER).sized(0.6F, 2.9F));
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb",
        Builder.<ExperienceOrb>of((type, level) -> new ExperienceOrb(level, 0, 0, 0, 0), MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<LargeFireball> FIREBALL = register("fireball", Builder.<LargeFireball>createNothing(MobCategory.MISC).sized(1F, 1F));
    public static final EntityType<IronGolem> IRON_GOLEM = register("iron_golem", Builder.of(IronGolem::new, MobCategory.MISC).sized(1.4F, 2.7F));
    public static final EntityType<ItemEntity> ITEM = register("item", Builder.<ItemEntity>createNothing(MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<Player> PLAYER = register("player", Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F));
    public static final EntityType<Slime> SLIME = register("slime", Builder.of(Slime::new, MobCategory.MONSTER).sized(2.04F, 2.04F));
    public static final EntityType<SmallFireball> SMALL_FIREBALL = register("small_fireball", Builder.<SmallFireball>createNothing(MobCategory.MISC).sized(0.3125F, 0.3125F));
    public static final EntityType<Sniffer> SNIFFER = register("sniffer", Builder.of(Sniffer::new, MobCategory.CREATURE).sized(1.9F, 1.75F));
    public static final EntityType<Snowball> SNOWBALL = register("snowball", Builder.<Snowball>createNothing(MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<SnowGolem> SNOW_GOLEM = register("snow_golem", Builder.of(SnowGolem::new, MobCategory.MISC).sized(0.7F, 1.9F));
    public static final EntityType<Squid> SQUID = register("squid", Builder.of(Squid::new, MobCategory.WATER_CREATURE).sized(0.8F, 0.8F));
    public static final EntityType<Villager> VILLAGER = register("villager", Builder.of(Villager::new, MobCategory.MISC).sized(0.6F, 1.95F));
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Builder.of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
}
