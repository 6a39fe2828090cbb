// Stand-in host: plays the part of Minecraft's Registries for GlobalShop; not Minecraft's code.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;

/** Keys of the game's registries. */
public final class Registries {
    /** CREATIVE_MODE_TAB: minecraft:creative_mode_tab. */
    public static final ResourceKey<Registry<CreativeModeTab>> f_279569_ =
            ResourceKey.createRegistryKey(new ResourceLocation("creative_mode_tab"));

    /** FLUID: minecraft:fluid (the registry fluid tags belong to). */
    public static final ResourceKey<Registry<Fluid>> FLUID =
            ResourceKey.createRegistryKey(new ResourceLocation("fluid"));

    /** DIMENSION: minecraft:dimension (the keys of levels). */
    public static final ResourceKey<Registry<Level>> DIMENSION =
            ResourceKey.createRegistryKey(new ResourceLocation("dimension"));

    private Registries() {
    }
}
