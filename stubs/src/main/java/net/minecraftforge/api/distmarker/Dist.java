// Stand-in host: plays the part of Forge's Dist for GlobalShop; written for GlobalShop, not Forge's code.
package net.minecraftforge.api.distmarker;

/** The physical side the game runs as. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER;

    /** True for the client. */
    public boolean isClient() {
        return this == CLIENT;
    }

    /** True for the dedicated server. */
    public boolean isDedicatedServer() {
        return this == DEDICATED_SERVER;
    }
}
