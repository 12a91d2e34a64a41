// Stand-in for Minecraft's ChunkMap (not served here): only what hexlove calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.ChunkPos;

/** Which players watch which chunk: those within the view distance of it. */
public class ChunkMap {
    /**
     * Fixed at 10 here, unlike Minecraft, where the view distance follows the server's setting.
     */
    public static final int VIEW_DISTANCE = 10;
    private final ServerLevel level;
    public ChunkMap(ServerLevel level) { this.level = level; }

    /** getPlayers: the players watching [pos] ([onlyOnEdge]: only those at the edge of their view). */
    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean onlyOnEdge) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.players()) {
            ChunkPos at = new ChunkPos(p.blockPosition());
            int d = Math.max(Math.abs(at.x - pos.x), Math.abs(at.z - pos.z));
            if (onlyOnEdge ? d == VIEW_DISTANCE : d <= VIEW_DISTANCE) out.add(p);
        }
        return out;
    }
    public List<ServerPlayer> m_183262_(ChunkPos pos, boolean onlyOnEdge) { return getPlayers(pos, onlyOnEdge); }
}
