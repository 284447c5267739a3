package net.minecraftforge.fml.common.eventhandler;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for Forge's event bus: calls each registered {@link SubscribeEvent} method that accepts the event. */
public class EventBus {

    private final List<Object> listeners = new CopyOnWriteArrayList<Object>();

    public void register(Object listener) {
        listeners.add(listener);
    }

    /**
     * Forge's post returns whether the event was cancelled; this stub returns nothing.
     */
    public void post(Object event) throws ReflectiveOperationException {
        for (Object listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }
}
