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

    /** Loads the mod as Forge does: constructs the @Mod class, then posts the mod-bus setup events in order. */
    public Host load(boolean dedicatedServer) throws ReflectiveOperationException {
        Class<?> modClass = Class.forName(MOD_CLASS);
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) throw new IllegalStateException(MOD_CLASS + " has no @Mod annotation");
        ModList.get().add(mod.value());
        KotlinModLoadingContext.setCurrent(new KotlinModLoadingContext(modBus));
        modClass.getDeclaredConstructor().newInstance();
        post(new FMLCommonSetupEvent());
        if (dedicatedServer) post(new FMLDedicatedServerSetupEvent());
        else post(new FMLClientSetupEvent());
        return this;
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
        boolean dedicated = args.length > 0 && args[0].equals("--dedicated");
        Host host = new Host().load(dedicated).startServer();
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
