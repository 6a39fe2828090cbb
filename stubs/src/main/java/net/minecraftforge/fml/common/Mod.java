// Stand-in host: plays the part of Forge's @Mod for GlobalShop; written for GlobalShop, not Forge's code.
package net.minecraftforge.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.minecraftforge.api.distmarker.Dist;

/** Marks a mod's main class; {@code value} is the modId of META-INF/mods.toml. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {

    /** The modId. */
    String value();

    /** Marks a class whose static @SubscribeEvent methods the loader registers on a bus. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface EventBusSubscriber {

        /** The dists on which the class is registered. */
        Dist[] value() default { Dist.CLIENT, Dist.DEDICATED_SERVER };

        /** The owning mod; empty means the mod found in the same class-path root. */
        String modid() default "";

        /** Which bus to register on. */
        Bus bus() default Bus.FORGE;

        /** The two buses: the game-wide one and the mod's own. */
        enum Bus {
            /** {@code MinecraftForge.EVENT_BUS}. */
            FORGE,
            /** The mod's own bus ({@code FMLJavaModLoadingContext.get().getModEventBus()}). */
            MOD
        }
    }
}
