// Stand-in host: plays the part of Minecraft's CommandBuildContext for GlobalShop; not Minecraft's code.
package net.minecraft.commands;

/**
 * Handed to argument types that look things up while the tree is built. Here the item argument
 * reads ForgeRegistries.ITEMS directly, so the context carries nothing.
 */
public interface CommandBuildContext {
    /** A context for the server's command tree. */
    static CommandBuildContext simple() {
        return new CommandBuildContext() {
        };
    }
}
