// Stand-in for Minecraft's ServerChunkCache (not served here): only what hexlove calls.
package net.minecraft.server.level;

public class ServerChunkCache {
    public final ChunkMap chunkMap, f_8325_;
    public ServerChunkCache(ServerLevel level) { chunkMap = f_8325_ = new ChunkMap(level); }
}
