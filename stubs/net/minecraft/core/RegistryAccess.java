// Stand-in for Minecraft's RegistryAccess (not served here): the registries a recipe result may read; the stand-in's is empty.
package net.minecraft.core;

public interface RegistryAccess {
    RegistryAccess EMPTY = new RegistryAccess() {};
    RegistryAccess f_243945_ = EMPTY;
}
