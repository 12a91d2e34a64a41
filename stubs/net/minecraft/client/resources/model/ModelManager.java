// Stand-in for Minecraft's ModelManager (not served here): the client's baked models; none are loaded here.
package net.minecraft.client.resources.model;

public class ModelManager {
}
