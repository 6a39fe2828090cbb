// Stand-in host: plays the part of Mojang's Brigadier for GlobalShop; not Mojang's code.
package com.mojang.brigadier.exceptions;

/** Marks the kind of a CommandSyntaxException. */
public interface CommandExceptionType {
}
