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
import net.minecraftforge.api.distmarker.Dist;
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
    /** Architectury's own mod bus: it loads before hexlove, which depends on it, so Forge posts each mod-bus event to it first. */
    private final net.minecraftforge.eventbus.api.EventBus architecturyBus = new net.minecraftforge.eventbus.api.EventBus();
    public MinecraftServer server;
    public ServerLevel level;
    public ServerPlayer player;
    /** The player renderers the client asked mods to add layers to, by skin model. */
    public java.util.Map<String, net.minecraft.client.renderer.entity.EntityRenderer<? extends net.minecraft.world.entity.player.Player>> skins = java.util.Map.of();
    /** What the client-mode mod-bus events collected: the GUI overlays and the particle providers. */
    public net.minecraftforge.client.event.RegisterGuiOverlaysEvent overlays = new net.minecraftforge.client.event.RegisterGuiOverlaysEvent();
    public net.minecraftforge.client.event.RegisterParticleProvidersEvent particles = new net.minecraftforge.client.event.RegisterParticleProvidersEvent();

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
        // The stand-in Curios and Carry On under stubs/ are installed alongside, so their compat sets up as with them in a game.
        ModList.get().add("curios");
        ModList.get().add("carryon");
        net.minecraftforge.fml.loading.FMLEnvironment.dist = mode == Mode.DEDICATED_SERVER ? Dist.DEDICATED_SERVER : Dist.CLIENT;
        dev.architectury.platform.forge.EventBuses.registerModEventBus("architectury", architecturyBus);
        KotlinModLoadingContext.setCurrent(new KotlinModLoadingContext(modBus));
        modClass.getDeclaredConstructor().newInstance();
        net.minecraftforge.common.ForgeHooks.modifyAttributes(this::post);
        post(new FMLCommonSetupEvent());
        switch (mode) {
            case CLIENT -> {
                post(new net.minecraftforge.client.event.EntityRenderersEvent.RegisterRenderers());
                post(new FMLClientSetupEvent());
                post(new net.minecraftforge.client.event.EntityRenderersEvent.AddLayers(skins = playerRenderers()));
                post(overlays = new net.minecraftforge.client.event.RegisterGuiOverlaysEvent());
                post(particles = new net.minecraftforge.client.event.RegisterParticleProvidersEvent());
            }
            case DEDICATED_SERVER -> post(new FMLDedicatedServerSetupEvent());
            case DATA -> {
                net.minecraft.data.DataGenerator generator = new net.minecraft.data.DataGenerator(dataOut);
                // Always a server-data run: Forge takes includeServer from the --server or --all
                // launch argument and can also run client data.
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
        architecturyBus.post(event);
        modBus.post(event);
        if (event instanceof ParallelDispatchEvent p) p.runEnqueuedWork();
    }

    /** Starts the integrated server with one level and one player standing at the origin. */
    public Host startServer() {
        // One world at a time, as in the game: starting a new one stops the last.
        if (server != null) server.stopServer();
        server = new MinecraftServer();
        level = new ServerLevel(server, Level.OVERWORLD, 0L);
        server.addLevel(level);
        // The UUID hashes the bare name, while the game's offline UUID hashes "OfflinePlayer:"
        // followed by the name, so the two differ for the same player.
        player = new ServerPlayer(server, level, new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes()), "Dev"));
        server.getPlayerList().getPlayers().add(player);
        level.addFreshEntity(player);
        dev.architectury.networking.NetworkManager.connectLocalClient(player);
        dev.architectury.event.events.common.PlayerEvent.PLAYER_JOIN.invoker().join(player);
        return this;
    }

    /**
     * Each tick runs at once on the calling thread; the game runs its integrated server on a
     * thread of its own at 20 ticks a second.
     */
    public void tick(int ticks) { for (int i = 0; i < ticks; i++) server.tickServer(); }

    /** Client mode: the stand-in client joins the integrated server as the host's player, in a client level of its own, and
     *  takes what the server sends on joining (syncClient). */
    public Host connectClient() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        mc.setLevel(new net.minecraft.client.multiplayer.ClientLevel(Level.OVERWORLD, 0L));
        mc.setPlayer(new net.minecraft.client.player.LocalPlayer(mc.f_91073_, player.getGameProfile()));
        mc.f_91072_ = new net.minecraft.client.multiplayer.MultiPlayerGameMode(player);
        syncBlocks(true);
        syncClient();
        return this;
    }

    /** What the integrated server sends its client, as the game's sync leaves it: a client copy of each entity of the player's
     *  level with its id and UUID (the client's own player for the server's), position, rotation (not the own player's: the client
     *  owns its look, and the server sends it back only on joining or teleporting) and synched data, and for the
     *  living ones their equipment (the whole inventory for the own player), effects and worn curios. A copy whose server
     *  entity is gone leaves the client level. */
    private void syncClient() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        net.minecraft.client.multiplayer.ClientLevel client = mc.f_91073_;
        for (net.minecraft.world.entity.Entity copy : client.allEntities()) {
            net.minecraft.world.entity.Entity entity = player.level().getEntity(copy.getId());
            if (copy != mc.f_91074_ && (entity == null || entity.isRemoved())) copy.discard();
        }
        // Every entity of the level is copied, however far it is from the player; the game's
        // tracker sends only those within each type's tracking range.
        for (net.minecraft.world.entity.Entity entity : player.level().allEntities()) {
            net.minecraft.world.entity.Entity copy = client.getEntity(entity.getId());
            java.util.List<net.minecraft.network.syncher.SynchedEntityData.DataValue<?>> data = entity.getEntityData().packDirty();
            // After the first copy, the client's own player takes the server's position on every
            // tick, while the game sends that position only on teleports and rejected moves.
            if (copy == null) {
                copy = entity == player ? mc.f_91074_ : entity instanceof net.minecraft.world.entity.player.Player other
                    ? new net.minecraft.client.player.RemotePlayer(client, other.getGameProfile()) : entity.getType().create(client);
                if (copy == null) continue;
                copy.setId(entity.getId());
                copy.setUUID(entity.getUUID());
                copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
                data = entity.getEntityData().getNonDefaultValues();
                client.addFreshEntity(copy);
            } else if (copy == mc.f_91074_) copy.setPos(entity.getX(), entity.getY(), entity.getZ());
            else copy.m_6453_(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot(), 3, false);
            if (data != null) copy.getEntityData().assignValues(data);
            if (entity instanceof net.minecraft.world.entity.LivingEntity living) syncLiving(living, (net.minecraft.world.entity.LivingEntity) copy);
        }
    }

    /** The server's blocks on the client: on joining every block, a block entity with its update tag (as the chunks are sent);
     *  then each block that changed or was sent a block update, a block entity through its update packet. The client copy
     *  loads the tag, as Forge's handleUpdateTag and onDataPacket do. */
    private void syncBlocks(boolean joining) {
        Level server = player.level(), client = net.minecraft.client.Minecraft.getInstance().f_91073_;
        // On joining, every block of the level is sent, while the game sends only the chunks
        // within view distance and sends others as the player moves.
        for (net.minecraft.core.BlockPos pos : joining ? server.blockPositions() : java.util.List.copyOf(server.blockUpdates)) {
            if (client.getBlockState(pos) != server.getBlockState(pos)) client.setBlock(pos, server.getBlockState(pos), 3);
            net.minecraft.world.level.block.entity.BlockEntity entity = server.getBlockEntity(pos), copy = client.getBlockEntity(pos);
            if (entity == null || copy == null) continue;
            if (joining) copy.m_142466_(entity.m_5995_());
            else if (entity.m_58483_() instanceof net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket packet) copy.m_142466_(packet.tag());
        }
        server.blockUpdates.clear();
    }

    private static void syncLiving(net.minecraft.world.entity.LivingEntity from, net.minecraft.world.entity.LivingEntity to) {
        if (from instanceof net.minecraft.world.entity.player.Player server && to instanceof net.minecraft.client.player.LocalPlayer local) {
            net.minecraft.world.entity.player.Inventory inventory = local.getInventory();
            for (int slot = 0; slot < inventory.getContainerSize(); slot++) inventory.setItem(slot, synced(inventory.getItem(slot), server.getInventory().getItem(slot)));
            inventory.selected = inventory.f_35977_ = server.getInventory().selected;
        } else for (net.minecraft.world.entity.EquipmentSlot slot : net.minecraft.world.entity.EquipmentSlot.values())
            to.setItemSlot(slot, synced(to.getItemBySlot(slot), from.getItemBySlot(slot)));
        for (net.minecraft.world.effect.MobEffectInstance effect : java.util.List.copyOf(to.getActiveEffects()))
            if (!from.hasEffect(effect.getEffect())) to.removeEffect(effect.getEffect());
        for (net.minecraft.world.effect.MobEffectInstance effect : from.getActiveEffects()) {
            net.minecraft.world.effect.MobEffectInstance had = to.getEffect(effect.getEffect());
            if (had != null && had.getAmplifier() == effect.getAmplifier() && had.getDuration() == effect.getDuration()) continue;
            to.removeEffect(effect.getEffect());
            to.addEffect(new net.minecraft.world.effect.MobEffectInstance(effect.getEffect(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient(), effect.isVisible(), effect.showIcon()));
        }
        top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(from).resolve().ifPresent(worn -> top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(to).resolve().ifPresent(copy -> {
            java.util.Map<top.theillusivec4.curios.api.SlotContext, net.minecraft.world.item.ItemStack> had = new java.util.HashMap<>();
            for (top.theillusivec4.curios.api.SlotResult result : copy.findCurios(stack -> true)) had.put(result.slotContext(), result.stack());
            for (top.theillusivec4.curios.api.SlotResult result : worn.findCurios(stack -> true)) {
                net.minecraft.world.item.ItemStack was = had.remove(result.slotContext());
                copy.setEquippedCurio(result.slotContext(), synced(was == null ? net.minecraft.world.item.ItemStack.EMPTY : was, result.stack()));
            }
            for (top.theillusivec4.curios.api.SlotContext gone : had.keySet()) copy.setEquippedCurio(gone, net.minecraft.world.item.ItemStack.EMPTY);
        }));
    }

    /** The client's stack while it matches the server's (the game sends a slot only when it changed), else a copy of the server's. */
    private static net.minecraft.world.item.ItemStack synced(net.minecraft.world.item.ItemStack client, net.minecraft.world.item.ItemStack server) {
        return net.minecraft.world.item.ItemStack.m_41728_(client, server) && client.getCount() == server.getCount() ? client : server.copy();
    }

    /** One client tick: what the server sent since the last, the client level, the open screen, then the end-of-tick event. */
    public void clientTick() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        syncBlocks(false);
        syncClient();
        mc.f_91073_.tick();
        if (mc.getScreen() != null) mc.getScreen().m_86600_();
        dev.architectury.event.events.client.ClientTickEvent.CLIENT_POST.invoker().tick(mc);
    }

    /** One frame: every level stage on the game bus, then the GUI overlays in order, then the open screen. */
    public void renderFrame() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        net.minecraft.client.Camera camera = new net.minecraft.client.Camera();
        camera.setup(mc.f_91074_.position(), mc.f_91074_.getYRot(), mc.f_91074_.getXRot());
        // Stages are posted one after another in enum order, each with a fresh PoseStack; Forge
        // posts each stage partway through drawing the level, between the game's own passes.
        for (net.minecraftforge.client.event.RenderLevelStageEvent.Stage stage : net.minecraftforge.client.event.RenderLevelStageEvent.Stage.values())
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.RenderLevelStageEvent(stage, new com.mojang.blaze3d.vertex.PoseStack(), camera));
        net.minecraft.client.gui.GuiGraphics graphics = new net.minecraft.client.gui.GuiGraphics(mc);
        // A new ForgeGui is made for every overlay, and partialTick is always 0; Forge draws them
        // all for its one in-game GUI and passes the fraction of a tick elapsed.
        for (net.minecraftforge.client.event.RegisterGuiOverlaysEvent.Entry e : overlays.overlays)
            e.overlay().render(new net.minecraftforge.client.gui.overlay.ForgeGui(mc), graphics, 0.0F, graphics.guiWidth(), graphics.guiHeight());
        if (mc.getScreen() != null) mc.getScreen().m_88315_(graphics, 0, 0, 0.0F);
    }

    /** The client leaves: the quit event, then the client's player, level and game mode are dropped. */
    public void disconnectClient() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        dev.architectury.event.events.client.ClientPlayerEvent.CLIENT_PLAYER_QUIT.invoker().quit(mc.f_91074_);
        mc.setScreen(null);
        mc.setPlayer(null);
        mc.setLevel(null);
        mc.f_91072_ = null;
    }

    public static void main(String[] args) throws Exception {
        String arg = args.length > 0 ? args[0] : "";
        if (arg.equals("--data")) {
            java.nio.file.Path out = java.nio.file.Path.of(args.length > 1 ? args[1] : "target/generated-data");
            new Host().load(Mode.DATA, out);
            System.out.println("hexlove data generated under " + out);
            return;
        }
        boolean client = !arg.equals("--dedicated");
        Host host = new Host().load(!client).startServer();
        if (client) host.connectClient();
        for (int i = 0; i < 100; i++) {
            host.tick(1);
            if (client) host.clientTick();
        }
        if (client) {
            host.renderFrame();
            host.disconnectClient();
        }
        host.server.stopServer();
        System.out.println("hexlove loaded (" + (client ? "client" : "dedicated server") + "); ran 100 server ticks. Registered by hexlove:");
        print("item", BuiltInRegistries.ITEM);
        print("block", BuiltInRegistries.BLOCK);
        print("entity_type", BuiltInRegistries.ENTITY_TYPE);
        print("mob_effect", BuiltInRegistries.MOB_EFFECT);
        print("sound_event", BuiltInRegistries.SOUND_EVENT);
        print("particle_type", BuiltInRegistries.PARTICLE_TYPE);
        print("menu", BuiltInRegistries.MENU);
        print("block_entity_type", BuiltInRegistries.BLOCK_ENTITY_TYPE);
        long screens = BuiltInRegistries.MENU.keySet().stream().filter(id -> id.getNamespace().equals("hexlove"))
            .filter(id -> dev.architectury.registry.menu.MenuRegistry.hasScreenFactory(BuiltInRegistries.MENU.get(id))).count();
        long renderers = BuiltInRegistries.ENTITY_TYPE.keySet().stream().filter(id -> id.getNamespace().equals("hexlove"))
            .filter(id -> net.minecraft.client.renderer.entity.EntityRenderers.get(BuiltInRegistries.ENTITY_TYPE.get(id)) != null).count();
        System.out.println("  client: " + screens + " menu screens, " + renderers + " entity renderers, " + host.particles.providers.size() + " particle providers, " + host.overlays.overlays.size() + " gui overlays");
    }

    private static void print(String name, Registry<?> registry) {
        long n = registry.keySet().stream().filter(id -> id.getNamespace().equals("hexlove")).count();
        System.out.println("  " + name + ": " + n);
    }
}
