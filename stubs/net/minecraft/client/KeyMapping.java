// Stand-in for Minecraft's KeyMapping (not served here): a named key binding with its key and a settable pressed state.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name, category;
    private InputConstants.Key key;
    private boolean down;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        // Unlike Minecraft's constructor, this records the mapping in no global table of key
        // mappings.
        this.name = name; this.category = category; this.key = type.getOrCreate(keyCode);
    }

    public String getName() { return name; }
    public String getCategory() { return category; }
    public InputConstants.Key getKey() { return key; }
    public void setKey(InputConstants.Key key) { this.key = key; }
    public boolean isDown() { return down; }
    public void setDown(boolean down) { this.down = down; }
}
