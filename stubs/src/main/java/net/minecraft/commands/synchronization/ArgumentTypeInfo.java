// Stand-in host: plays the part of Minecraft's ArgumentTypeInfo for GlobalShop; not Minecraft's code.
package net.minecraft.commands.synchronization;

import com.mojang.brigadier.arguments.ArgumentType;

/** How an argument type travels to a client: unpack gives the argument type as the client rebuilds it. */
public interface ArgumentTypeInfo<A extends ArgumentType<?>> {
    A unpack(A argument);
}
