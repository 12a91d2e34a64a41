// Stand-in for Curios' SlotContext (not served here): only what hexlove calls.
package top.theillusivec4.curios.api;

/** Which slot a curio sits in: slot type, index within that type, and whether it is a cosmetic slot. */
public record SlotContext(String identifier, int index, boolean cosmetic) {}
