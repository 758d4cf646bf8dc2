/*
 * Stand-in for the Bukkit API's static entry point, not the real one: each call goes to the
 * running stand-in Server.
 */
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class Bukkit {
    static Server server;
    private Bukkit() {}
    public static Server getServer() { return server; }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static ServicesManager getServicesManager() { return server.getServicesManager(); }
    public static Player getPlayer(UUID id) { return server.online.get(id); }
    public static Player getPlayerExact(String name) { return server.online.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null); }
    /** A player who never joined has no name. */
    public static OfflinePlayer getOfflinePlayer(UUID id) { Player player = getPlayer(id); return player != null ? player : new Player(server.names.get(id), id); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.online.values(); }
    public static void broadcastMessage(String message) { getOnlinePlayers().forEach(p -> p.sendMessage(message)); server.console.sendMessage(message); }
    public static Inventory createInventory(InventoryHolder owner, int size, String title) { return new Inventory(size, title); }
}
