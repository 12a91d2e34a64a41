// Stand-in host (not Forge): does Forge's part in starting hexlove and no more. It constructs the @Mod("hexlove") class through
// Kotlin for Forge's loading context, posts the mod-bus events in Forge's order, starts an integrated server with one level and
// one player, runs some ticks, stops it, prints what the mod registered and exits 0.
package standin.host;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLDedicatedServerSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import thedarkcolour.kotlinforforge.KotlinEventBus;
import thedarkcolour.kotlinforforge.KotlinModLoadingContext;

public final class Host {
    public static final String MOD_CLASS = "io.github.zallenex.hexlove.forge.ForgeHexlove";

    public final KotlinEventBus modBus = new KotlinEventBus();
    public MinecraftServer server;
    public ServerLevel level;
    public ServerPlayer player;

    /** How the host was started: a client with its integrated server, a dedicated server, or a data-generation run. */
    public enum Mode { CLIENT, DEDICATED_SERVER, DATA }

    /** Loads the mod as Forge does: constructs the @Mod class, then posts the mod-bus setup events in order. */
    public Host load(boolean dedicatedServer) throws ReflectiveOperationException { return load(dedicatedServer ? Mode.DEDICATED_SERVER : Mode.CLIENT, null); }

    /** As Forge does for the mode; a data run writes what the mod's providers generate under dataOut. */
    public Host load(Mode mode, java.nio.file.Path dataOut) throws ReflectiveOperationException {
        Class<?> modClass = Class.forName(MOD_CLASS);
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) throw new IllegalStateException(MOD_CLASS + " has no @Mod annotation");
        ModList.get().add(mod.value());
        KotlinModLoadingContext.setCurrent(new KotlinModLoadingContext(modBus));
        modClass.getDeclaredConstructor().newInstance();
        post(new FMLCommonSetupEvent());
        switch (mode) {
            case CLIENT -> {
                post(new FMLClientSetupEvent());
                post(new net.minecraftforge.client.event.EntityRenderersEvent.AddLayers(playerRenderers()));
                post(new net.minecraftforge.client.event.RegisterGuiOverlaysEvent());
                post(new net.minecraftforge.client.event.RegisterParticleProvidersEvent());
            }
            case DEDICATED_SERVER -> post(new FMLDedicatedServerSetupEvent());
            case DATA -> {
                net.minecraft.data.DataGenerator generator = new net.minecraft.data.DataGenerator(dataOut);
                post(new net.minecraftforge.data.event.GatherDataEvent(generator, new net.minecraftforge.common.data.ExistingFileHelper(),
                    java.util.concurrent.CompletableFuture.completedFuture(net.minecraft.core.HolderLookup.Provider.create(
                        BuiltInRegistries.REGISTRY.keySet().stream().map(id -> BuiltInRegistries.REGISTRY.get(id).asLookup()))), true));
                generator.run();
            }
        }
        return this;
    }

    /** The player renderers by skin model, as the game builds them before it asks mods for layers. */
    private static java.util.Map<String, net.minecraft.client.renderer.entity.EntityRenderer<? extends net.minecraft.world.entity.player.Player>> playerRenderers() {
        var context = new net.minecraft.client.renderer.entity.EntityRendererProvider.Context(
            new net.minecraft.client.renderer.entity.EntityRenderDispatcher(net.minecraft.client.Minecraft.getInstance().f_91063_.getMainCamera()));
        return java.util.Map.of("default", new net.minecraft.client.renderer.entity.player.PlayerRenderer(context, false),
            "slim", new net.minecraft.client.renderer.entity.player.PlayerRenderer(context, true));
    }

    private void post(Event event) {
        modBus.post(event);
        if (event instanceof ParallelDispatchEvent p) p.runEnqueuedWork();
    }

    /** Starts the integrated server with one level and one player standing at the origin. */
    public Host startServer() {
        server = new MinecraftServer();
        level = new ServerLevel(server, Level.OVERWORLD, 0L);
        server.addLevel(level);
        player = new ServerPlayer(server, level, new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes()), "Dev"));
        server.getPlayerList().getPlayers().add(player);
        level.addFreshEntity(player);
        dev.architectury.networking.NetworkManager.connectLocalClient(player);
        dev.architectury.event.events.common.PlayerEvent.PLAYER_JOIN.invoker().join(player);
        return this;
    }

    public void tick(int ticks) { for (int i = 0; i < ticks; i++) server.tickServer(); }

    public static void main(String[] args) throws Exception {
        String arg = args.length > 0 ? args[0] : "";
        if (arg.equals("--data")) {
            java.nio.file.Path out = java.nio.file.Path.of(args.length > 1 ? args[1] : "target/generated-data");
            new Host().load(Mode.DATA, out);
            System.out.println("hexlove data generated under " + out);
            return;
        }
        Host host = new Host().load(arg.equals("--dedicated")).startServer();
        host.tick(100);
        host.server.stopServer();
        System.out.println("hexlove loaded; ran 100 server ticks. Registered by hexlove:");
        print("item", BuiltInRegistries.ITEM);
        print("block", BuiltInRegistries.BLOCK);
        print("entity_type", BuiltInRegistries.ENTITY_TYPE);
        print("mob_effect", BuiltInRegistries.MOB_EFFECT);
        print("sound_event", BuiltInRegistries.SOUND_EVENT);
        print("particle_type", BuiltInRegistries.PARTICLE_TYPE);
    }

    private static void print(String name, Registry<?> registry) {
        long n = registry.keySet().stream().filter(id -> id.getNamespace().equals("hexlove")).count();
        System.out.println("  " + name + ": " + n);
    }
}
