// Stand-in host: plays the part of Forge's EventBus for GlobalShop; written for GlobalShop, not Forge's code.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** A plain event bus: listeners in registration order, a listener of a supertype sees subtypes. */
public class EventBus implements IEventBus {

    /** One listener: the event type it takes, what to call, and what registered it. */
    private record Listener(Class<?> type, Consumer<Event> handler, Object owner) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public synchronized void register(Object target) {
        if (listeners.stream().anyMatch(l -> l.owner() == target)) {
            return; // already registered, as Forge ignores a second registration
        }
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Method m : cls.getMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != isClass) {
                continue;
            }
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take exactly one Event");
            }
            m.setAccessible(true);
            Object receiver = isClass ? null : target;
            listeners.add(new Listener(params[0], event -> invoke(m, receiver, event), target));
        }
    }

    private static void invoke(Method m, Object receiver, Event event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) {
                throw re;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new RuntimeException("Listener " + m + " threw", cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot call listener " + m, e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        Class<?> type = TypeResolver.resolveRawArguments(Consumer.class, consumer.getClass())[0];
        if (type == TypeResolver.Unknown.class) {
            throw new IllegalStateException("Cannot tell which event the listener " + consumer
                    + " takes (typetools could not resolve the Consumer's type argument)");
        }
        if (!Event.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Listener " + consumer + " takes " + type.getName() + ", not an Event");
        }
        listeners.add(new Listener(type, (Consumer<Event>) consumer, consumer));
    }

    @Override
    public synchronized void unregister(Object target) {
        listeners.removeIf(l -> l.owner() == target);
    }

    @Override
    public boolean post(Event event) {
        // Listeners run purely in registration order, and a canceled event reaches none of the
        // later ones, whereas Forge orders them by EventPriority and still calls listeners that
        // set receiveCanceled.
        for (Listener l : listeners) {
            if (!l.type().isInstance(event)) {
                continue;
            }
            if (event.isCancelable() && event.isCanceled()) {
                continue; // canceled events do not reach later listeners
            }
            l.handler().accept(event);
        }
        return event.isCancelable() && event.isCanceled();
    }
}
