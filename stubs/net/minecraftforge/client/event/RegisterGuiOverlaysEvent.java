// Stand-in for Forge's RegisterGuiOverlaysEvent (not served here): keeps the overlays in drawing order.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    public record Entry(ResourceLocation below, String id, IGuiOverlay overlay) {}
    public final List<Entry> overlays = new ArrayList<>();

    /**
     * Appends only; Forge orders it below other and rejects repeated ids.
     */
    public void registerBelow(ResourceLocation other, String id, IGuiOverlay overlay) { overlays.add(new Entry(other, id, overlay)); }
}
