// Stand-in host: plays the part of Forge's FMLEnvironment for GlobalShop; written for GlobalShop, not Forge's code.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/** The physical side the host runs as. */
public final class FMLEnvironment {

    /** Set by the host before loading mods (not final, unlike Forge, so a test can attach a client). */
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }
}
