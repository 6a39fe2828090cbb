// Stand-in host: plays the part of Forge's NetworkDirection for GlobalShop; not Forge's code.
package net.minecraftforge.network;

/** Which way a message travels. */
public enum NetworkDirection {
    /**
     * Only the play directions; Forge also has the two login ones.
     */
    PLAY_TO_SERVER,
    PLAY_TO_CLIENT
}
