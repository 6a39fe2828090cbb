// Stand-in host: plays the part of Forge's ModContainer for GlobalShop; written for GlobalShop, not Forge's code.
package net.minecraftforge.fml;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.forgespi.language.IModInfo;

/** One loaded mod: its mods.toml entry and its own (MOD) event bus. */
public class ModContainer {

    private final IModInfo modInfo;
    private final IEventBus eventBus = new EventBus();

    ModContainer(IModInfo modInfo) {
        this.modInfo = modInfo;
    }

    public String getModId() {
        return modInfo.getModId();
    }

    public IModInfo getModInfo() {
        return modInfo;
    }

    /** The mod's own bus. */
    public IEventBus getEventBus() {
        return eventBus;
    }

    /** Posts an event on the mod's bus with this mod as the active container. */
    public void acceptEvent(Event event) {
        ModLoadingContext context = ModLoadingContext.get();
        ModContainer previous = context.getActiveContainer();
        context.setActiveContainer(this);
        try {
            eventBus.post(event);
        } finally {
            context.setActiveContainer(previous);
        }
    }

    @Override
    public String toString() {
        return "ModContainer[" + getModId() + "]";
    }
}
