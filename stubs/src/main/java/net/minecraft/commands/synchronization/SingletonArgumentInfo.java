// Stand-in host: plays the part of Minecraft's SingletonArgumentInfo for GlobalShop; not Minecraft's code.
package net.minecraft.commands.synchronization;

import com.mojang.brigadier.arguments.ArgumentType;
import java.util.function.Supplier;

/** Info for an argument type without settings: the client rebuilds it from the factory alone. */
public class SingletonArgumentInfo<A extends ArgumentType<?>> implements ArgumentTypeInfo<A> {
    private final Supplier<A> factory;

    private SingletonArgumentInfo(Supplier<A> factory) {
        this.factory = factory;
    }

    /** contextFree: info whose type is made by the given factory. */
    public static <A extends ArgumentType<?>> SingletonArgumentInfo<A> m_235451_(Supplier<A> factory) {
        return new SingletonArgumentInfo<>(factory);
    }

    @Override
    public A unpack(A argument) {
        return factory.get();
    }
}
