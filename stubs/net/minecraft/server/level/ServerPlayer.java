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
    public void setGameMode(boolean creative, boolean spectator) { this.creative = creative; this.spectator = spectator; }
    public ServerLevel m_284548_() { return serverLevel(); }
}
