// Stand-in for Minecraft's ServerPlayer (not served here): a player on the stand-in server.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    /** Each server tick the open menu is sent to the client's copy. */
    @Override public void tick() { super.tick(); if (containerMenu != null) containerMenu.broadcastChanges(); }
    /**
     * Takes two flags here, unlike Minecraft, whose setGameMode takes a GameType.
     */
    public void setGameMode(boolean creative, boolean spectator) { this.creative = creative; this.spectator = spectator; }
    public ServerLevel m_284548_() { return serverLevel(); }
    private final net.minecraft.server.PlayerAdvancements advancements = new net.minecraft.server.PlayerAdvancements();
    public net.minecraft.server.PlayerAdvancements getAdvancements() { return advancements; }
}
