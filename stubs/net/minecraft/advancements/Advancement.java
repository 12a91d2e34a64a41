// Stand-in for Minecraft's Advancement (not served here): only what hexlove calls.
package net.minecraft.advancements;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;

/** An advancement: its id and the criteria that must all be granted for it to be done. */
public class Advancement {
    private final ResourceLocation id;
    private final Set<String> criteria;

    public Advancement(ResourceLocation id, Set<String> criteria) { this.id = id; this.criteria = Set.copyOf(criteria); }

    public ResourceLocation getId() { return id; }
    public Set<String> getCriteria() { return criteria; }
}
