// Stand-in host: plays the part of Forge's FMLJavaModLoadingContext for GlobalShop; written for GlobalShop, not Forge's code.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModLoadingContext;

/** The active mod's loading context, giving its mod bus. */
public final class FMLJavaModLoadingContext {

    private final ModContainer container;

    private FMLJavaModLoadingContext(ModContainer container) {
        this.container = container;
    }

    /** The context of the active mod; throws outside mod loading. */
    public static FMLJavaModLoadingContext get() {
        ModContainer active = ModLoadingContext.get().getActiveContainer();
        if (active == null) {
            throw new IllegalStateException("FMLJavaModLoadingContext.get() called with no active mod");
        }
        return new FMLJavaModLoadingContext(active);
    }

    /** The mod's own bus (registry, config and setup events). */
    public IEventBus getModEventBus() {
        return container.getEventBus();
    }
}
