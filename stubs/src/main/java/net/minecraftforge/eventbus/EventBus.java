package net.minecraftforge.eventbus;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Stand-in for Forge's event bus: posts each event to the handlers of its type, in order. */
public class EventBus {
    private final List<Consumer<Event>> handlers = new ArrayList<>();

    /** An object registers its public @SubscribeEvent methods, a Class its static ones. */
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        for (Method m : (statics ? (Class<?>) target : target.getClass()).getMethods()) {
            if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers()) == statics) {
                Class<?> type = m.getParameterTypes()[0];
                handlers.add(event -> {
                    if (!type.isInstance(event)) return;
                    try {
                        m.invoke(statics ? null : target, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new IllegalStateException(e);
                    }
                });
            }
        }
    }

    public void post(Event event) {
        handlers.forEach(handler -> handler.accept(event));
    }
}
