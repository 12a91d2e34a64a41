// Stand-in for Minecraft's ShaderInstance (not served here): a named shader; nothing is compiled.
package net.minecraft.client.renderer;

public record ShaderInstance(String name) {}
