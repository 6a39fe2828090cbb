// Stand-in host: plays the part of Minecraft's ArgumentTypeInfos for GlobalShop; not Minecraft's code.
package net.minecraft.commands.synchronization;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.commands.arguments.item.ItemArgument;

/** Which argument types a client can be sent: the built-in ones and those registered by class. */
public final class ArgumentTypeInfos {
    /** Types the game knows and sends with their own settings. */
    private static final Set<Class<?>> BUILT_IN = Set.of(
            BoolArgumentType.class, IntegerArgumentType.class, StringArgumentType.class,
            GameProfileArgument.class, ItemArgument.class);
    private static final Map<Class<?>, ArgumentTypeInfo<?>> BY_CLASS = new ConcurrentHashMap<>();

    private ArgumentTypeInfos() {
    }

    /** Registers the info for an argument class; a class may be registered once. */
    public static <A extends ArgumentType<?>, I extends ArgumentTypeInfo<A>> I registerByClass(Class<A> type, I info) {
        if (BUILT_IN.contains(type) || BY_CLASS.putIfAbsent(type, info) != null) {
            throw new IllegalArgumentException("Class " + type.getName() + " already has a serializer!");
        }
        return info;
    }

    /** isClassRecognized: the class is built in or registered. */
    public static boolean m_235391_(Class<?> type) {
        return BUILT_IN.contains(type) || BY_CLASS.containsKey(type);
    }

    /**
     * The argument type as a client would rebuild it; fails for an unrecognised class, or when the
     * registered info rebuilds another class.
     */
    @SuppressWarnings("unchecked")
    public static <A extends ArgumentType<?>> A unpack(A argument) {
        Class<?> type = argument.getClass();
        if (BUILT_IN.contains(type)) {
            return argument;
        }
        ArgumentTypeInfo<A> info = (ArgumentTypeInfo<A>) BY_CLASS.get(type);
        if (info == null) {
            throw new IllegalArgumentException("Unrecognized argument type " + type.getName());
        }
        A rebuilt = info.unpack(argument);
        if (rebuilt == null || rebuilt.getClass() != type) {
            throw new IllegalStateException("Argument info for " + type.getName() + " rebuilds "
                    + (rebuilt == null ? "nothing" : rebuilt.getClass().getName()));
        }
        return rebuilt;
    }
}
