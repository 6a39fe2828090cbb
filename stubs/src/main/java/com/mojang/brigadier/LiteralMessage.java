// Stand-in host: plays the part of Mojang's Brigadier for GlobalShop; not Mojang's code.
package com.mojang.brigadier;

/** A Message holding a fixed string. */
public class LiteralMessage implements Message {
    private final String string;

    public LiteralMessage(String string) {
        this.string = string;
    }

    @Override
    public String getString() {
        return string;
    }

    @Override
    public String toString() {
        return string;
    }
}
