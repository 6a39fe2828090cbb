// Stand-in host: plays the part of Minecraft's Enchantments for GlobalShop; not Minecraft's code.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;

/** The enchantments the mod names. */
public final class Enchantments {
    /** SHARPNESS: up to V. */
    public static final Enchantment f_44977_ = new Enchantment(new ResourceLocation("sharpness"), 5);
    /** UNBREAKING: up to III. */
    public static final Enchantment f_44986_ = new Enchantment(new ResourceLocation("unbreaking"), 3);

    private Enchantments() {
    }

    /** Makes sure the enchantments exist (initialises this class). */
    static void bootstrap() {
    }
}
