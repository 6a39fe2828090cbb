// Stand-in host: plays the part of Mojang's Brigadier for GlobalShop; not Mojang's code.
package com.mojang.brigadier;

/** Text of a command error or feedback; chat Components are Messages too. */
public interface Message {
    String getString();
}
