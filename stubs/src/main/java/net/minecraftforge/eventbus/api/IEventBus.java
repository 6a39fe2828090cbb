// Stand-in host: plays the part of Forge's IEventBus for GlobalShop; written for GlobalShop, not Forge's code.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/** An event bus: listeners are called in registration order. */
public interface IEventBus {

    /** Registers a Class (its static @SubscribeEvent methods) or an object (its instance ones). */
    void register(Object target);

    /** Adds a listener whose event type is the consumer's type argument. */
    <T extends Event> void addListener(Consumer<T> consumer);

    /** Removes what {@link #register} or {@link #addListener} added for this target. */
    void unregister(Object target);

    /** Posts the event to every matching listener; returns true when it ended canceled. */
    boolean post(Event event);
}
