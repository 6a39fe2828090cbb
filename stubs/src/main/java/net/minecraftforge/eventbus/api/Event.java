// Stand-in host: plays the part of Forge's Event for GlobalShop; written for GlobalShop, not Forge's code.
package net.minecraftforge.eventbus.api;

/** Base class of everything posted on an {@link IEventBus}. */
public class Event {

    /** Whether a class or one of its superclasses is marked {@link Cancelable}. */
    private static final ClassValue<Boolean> CANCELABLE = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                if (c.isAnnotationPresent(Cancelable.class)) {
                    return true;
                }
            }
            return false;
        }
    };

    private boolean canceled;

    public Event() {
    }

    /** True when this event's class is marked {@link Cancelable}. */
    public boolean isCancelable() {
        return CANCELABLE.get(getClass());
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Cancels (or un-cancels) the event; throws on an event that is not cancelable. */
    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException(
                    "Attempted to call Event#setCanceled() on a non-cancelable event of type: " + getClass().getName());
        }
        this.canceled = cancel;
    }
}
