// Stand-in for Architectury's NetworkManager (not served here): only what hexlove calls.
package dev.architectury.networking;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class NetworkManager {
    private NetworkManager() {}

    /** What a message handler gets: the player on the receiving side and a way onto its game thread. */
    public interface PacketContext {
        Player getPlayer();
        void queue(Runnable task);
    }

    /** The server player the in-process client is connected as; set by the host when the player joins. */
    static ServerPlayer localClient;

    /** Host entry point: connects the in-process client as [player] (null disconnects it). */
    public static void connectLocalClient(ServerPlayer player) { localClient = player; }

    /** The host's client and server share one thread here, so queued work runs at once. */
    static PacketContext context(Player player) {
        return new PacketContext() {
            @Override public Player getPlayer() { return player; }
            @Override public void queue(Runnable task) { task.run(); }
        };
    }
}
