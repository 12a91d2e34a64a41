// Stand-in for Minecraft's CollisionContext (not served here): who a shape is asked for.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    /**
     * A new object per call here; Minecraft returns one shared empty context.
     */
    static CollisionContext empty() { return new CollisionContext() {}; }
}
