// Stand-in for Bukkit 1.20.4: registers listeners and calls their handlers.
package org.bukkit.plugin;

import java.lang.reflect.*;
import java.util.*;
import org.bukkit.Server;
import org.bukkit.event.*;

public class PluginManager {
    private final Server server;
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Listener listener, Method method, EventPriority priority) {
    }

    public PluginManager(Server server) {
        this.server = server;
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Handler(listener, method, annotation.priority()));
            }
        }
    }

    public void callEvent(Event event) {
        List<Handler> ordered = new ArrayList<>(handlers);
        ordered.sort(Comparator.comparing(Handler::priority));
        // Every matching handler runs, whether or not the event is cancelled, where Bukkit skips
        // handlers that are marked to ignore cancelled events.
        for (Handler handler : ordered) {
            if (handler.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method.invoke(handler.listener, event);
                } catch (ReflectiveOperationException e) {
                    Throwable error = e instanceof InvocationTargetException ? e.getCause() : e;
                    server.getErrors().add(error);
                    error.printStackTrace();
                }
            }
        }
    }
}
