// Stand-in host: plays the part of Minecraft's SavedData for GlobalShop; not Mojang's code.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

/** World data that is written to the world folder when dirty. */
public abstract class SavedData {
    private boolean dirty;

    /** save: write the data into the tag and return it. */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** setDirty */
    public void m_77762_() {
        dirty = true;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }
}
