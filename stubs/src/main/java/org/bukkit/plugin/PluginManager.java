/*
 * Stand-in for the Paper API: finds each listener's @EventHandler methods and calls them for an
 * event by priority, LOWEST to MONITOR, skipping ignoreCancelled handlers once the event is
 * cancelled.
 */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public final class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler how) { }

    private final Server server;
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server) { this.server = server; }

    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        // Only public methods are searched, whereas Bukkit also registers handlers declared
        // non-public in the listener's own class.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler how = method.getAnnotation(EventHandler.class);
            if (how == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            handlers.add(new Handler(plugin, listener, method, how));
        }
        handlers.sort(Comparator.comparing(handler -> handler.how().priority()));
    }

    /** Forgets the plug-in's listeners, as a disable does. */
    public void unregister(Plugin plugin) { handlers.removeIf(handler -> handler.plugin() == plugin); }

    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            if (handler.how().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException error) {
                handler.plugin().getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName()
                        + " to " + handler.plugin().getName() + ": " + error.getCause(), error.getCause());
            } catch (IllegalAccessException error) {
                throw new IllegalStateException(error);
            }
        }
    }
}
