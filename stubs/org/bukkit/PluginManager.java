/*
 * Stand-in for Bukkit's PluginManager, not the real one: the enabled plugins by name and the
 * listeners whose @EventHandler methods receive the server's events.
 */
package org.bukkit;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {
    /** Vault stands in with no plugin object, only its name. */
    final Map<String, JavaPlugin> enabled = new HashMap<>(); private final Map<Listener, JavaPlugin> listeners = new LinkedHashMap<>();
    public JavaPlugin getPlugin(String name) { return enabled.get(name); }
    public boolean isPluginEnabled(String name) { return enabled.containsKey(name); }
    public void disablePlugin(JavaPlugin plugin) { if (enabled.remove(plugin.getName()) != null) Bukkit.server.print("Disabling " + plugin.getName()); listeners.values().removeIf(plugin::equals); }
    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.put(listener, plugin); }
    void callEvent(Object event) {
        for (Listener listener : List.copyOf(listeners.keySet())) for (Method handler : listener.getClass().getMethods())
            if (handler.isAnnotationPresent(EventHandler.class) && handler.getParameterCount() == 1 && handler.getParameterTypes()[0].isInstance(event))
                try { handler.invoke(listener, event); } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
    }
}
