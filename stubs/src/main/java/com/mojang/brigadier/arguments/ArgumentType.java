// Stand-in host: plays the part of Mojang's Brigadier for GlobalShop; not Mojang's code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.Collections;

/** Reads one argument value from the line at the reader's cursor. */
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;

    /** Sample inputs this type accepts. */
    default Collection<String> getExamples() {
        return Collections.emptyList();
    }
}
