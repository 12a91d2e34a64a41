// Stand-in for Forge's FMLDedicatedServerSetupEvent (not served here).
package net.minecraftforge.fml.event.lifecycle;

public class FMLDedicatedServerSetupEvent extends ParallelDispatchEvent {}
