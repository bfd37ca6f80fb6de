// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;

import standin.Console;

/**
 * One registry for all events: register finds the @EventHandler methods of a listener, call runs
 * the matching ones by priority (registration order within a priority).
 */
public final class HandlerList {

    private record Handler(Listener listener, Plugin plugin, Method method, Class<?> type,
                           EventPriority priority, boolean ignoreCancelled) {
    }

    /**
     * One static list holds every handler for every event type, unlike Bukkit, where each event
     * class keeps its own HandlerList.
     */
    private static final List<Handler> HANDLERS = new CopyOnWriteArrayList<>();

    private HandlerList() {
    }

    public static void register(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            // Methods with a wrong signature are skipped silently here, whereas Bukkit logs them
            // as invalid EventHandler methods.
            if (annotation == null || method.isBridge() || method.isSynthetic()
                    || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            method.setAccessible(true);
            HANDLERS.add(new Handler(listener, plugin, method, method.getParameterTypes()[0],
                    annotation.priority(), annotation.ignoreCancelled()));
        }
    }

    public static void call(Event event) {
        List<Handler> matching = new ArrayList<>();
        for (Handler handler : HANDLERS) {
            // A handler matches any subclass of its parameter type by instance test, while Bukkit
            // dispatches only through the fired event class's own HandlerList.
            if (handler.type().isInstance(event)) {
                matching.add(handler);
            }
        }
        matching.sort(Comparator.comparing(Handler::priority));
        for (Handler handler : matching) {
            if (!handler.plugin().isEnabled()) {
                continue;
            }
            if (handler.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                report(handler, event, e.getCause());
            } catch (Exception e) {
                report(handler, event, e);
            }
        }
    }

    private static void report(Handler handler, Event event, Throwable error) {
        Console.print("[" + handler.plugin().getName() + "] SEVERE: Could not pass event " + event.getEventName() + " to "
                + handler.listener().getClass().getName() + ": " + error);
        error.printStackTrace();
    }

    public static void unregisterAll(Listener listener) {
        HANDLERS.removeIf(handler -> handler.listener() == listener);
    }

    public static void unregisterAll(Plugin plugin) {
        HANDLERS.removeIf(handler -> handler.plugin() == plugin);
    }
}
