// Stand-in for Minecraft's SavedData (not served here): data a level keeps, written to a tag when saved.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    /** save: writes this data into the tag and returns it */
    public abstract CompoundTag save(CompoundTag tag);
    public CompoundTag m_7176_(CompoundTag tag) { return save(tag); }

    public void setDirty() { setDirty(true); }
    public void m_77762_() { setDirty(); }
    public void setDirty(boolean dirty) { this.dirty = dirty; }
    public boolean isDirty() { return dirty; }
}
