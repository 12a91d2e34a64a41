// Stand-in for Minecraft's MinecraftServer (not served here): levels and players; a tick ticks every level.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private int tickCount;

    public void addLevel(ServerLevel level) { levels.put(level.dimension(), level); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public Iterable<ServerLevel> m_129785_() { return getAllLevels(); }
    public PlayerList getPlayerList() { return playerList; }
    public PlayerList m_6846_() { return getPlayerList(); }
    public int getTickCount() { return tickCount; }
    public int m_129921_() { return getTickCount(); }

    /**
     * Only counts the tick, ticks each level and fires Architectury's SERVER_POST; SERVER_PRE
     * never fires here, and players, connections and saving are not handled as in Minecraft.
     */
    public void tickServer() {
        tickCount++;
        for (ServerLevel l : levels.values()) l.tick();
        dev.architectury.event.events.common.TickEvent.SERVER_POST.invoker().tick(this);
    }

    /** stopServer: tells the mods the server is stopping, then lets its players and levels go. */
    public void stopServer() {
        dev.architectury.event.events.common.LifecycleEvent.SERVER_STOPPING.invoker().stateChanged(this);
        playerList.getPlayers().clear();
        levels.clear();
    }
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return getLevel(key); }
}
