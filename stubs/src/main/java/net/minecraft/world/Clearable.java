// Stand-in host: plays the part of Minecraft's Clearable for GlobalShop; not Mojang's code.
package net.minecraft.world;

/** Something whose contents can be emptied. */
public interface Clearable {
    /** clearContent: empty every slot. */
    void m_6211_();
}
