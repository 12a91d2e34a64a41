// Stand-in for Architectury's NetworkChannel (not served here): only what hexlove calls.
package dev.architectury.networking;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Carries messages in-process: a sent message is encoded into a FriendlyByteBuf, decoded from it
 * and handed to its handler with the receiving side's player (the server player for a message to
 * the server; the addressed player, standing in for its client, for a message to a player).
 */
public final class NetworkChannel {
    private record Codec<T>(BiConsumer<T, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, T> decoder,
                            BiConsumer<T, Supplier<NetworkManager.PacketContext>> handler) {
        /**
         * Runs the handler at once inside the send call; Architectury sends over the connection
         * and handles it on arrival.
         */
        void deliver(Object message, Player receiver) {
            FriendlyByteBuf buf = new FriendlyByteBuf();
            @SuppressWarnings("unchecked") T typed = (T) message;
            encoder.accept(typed, buf);
            T decoded = decoder.apply(buf);
            NetworkManager.PacketContext ctx = NetworkManager.context(receiver);
            handler.accept(decoded, () -> ctx);
        }
    }

    private final ResourceLocation id;
    private final Map<Class<?>, Codec<?>> codecs = new HashMap<>();

    private NetworkChannel(ResourceLocation id) { this.id = id; }

    public static NetworkChannel create(ResourceLocation id) { return new NetworkChannel(id); }

    public <T> void register(Class<T> type, BiConsumer<T, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, T> decoder,
                             BiConsumer<T, Supplier<NetworkManager.PacketContext>> handler) {
        if (codecs.putIfAbsent(type, new Codec<>(encoder, decoder, handler)) != null)
            throw new IllegalArgumentException("Message " + type.getName() + " already registered on " + id);
    }

    private Codec<?> codec(Object message) {
        Codec<?> codec = codecs.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Can't send unregistered message " + message.getClass().getName() + " on " + id);
        return codec;
    }

    public <T> void sendToServer(T message) {
        if (NetworkManager.localClient == null) throw new IllegalStateException("No client is connected to a server");
        codec(message).deliver(message, NetworkManager.localClient);
    }

    public <T> void sendToPlayer(ServerPlayer player, T message) { codec(message).deliver(message, player); }

    public <T> void sendToPlayers(Iterable<ServerPlayer> players, T message) {
        for (ServerPlayer player : players) sendToPlayer(player, message);
    }
}
