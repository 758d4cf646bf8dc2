/*
 * Stand-in for Bukkit's Player (a class here), not the real one: a player of the stand-in server.
 * Messages and opened menus print on the console; permissions follow the plugin.yml defaults.
 */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class Player implements CommandSender, OfflinePlayer {
    private final String name; private final UUID id; private boolean op;
    private Location location = new Location(new World("world"), 0, 0, 0); private InventoryView view = new InventoryView(null);
    public Player(String name, UUID id) { this.name = name; this.id = id; }
    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    @Override public void sendMessage(String message) { Bukkit.getServer().print("[" + name + "] " + message); }
    /**
     * Only the spellings true, op and not op grant a permission here. A plugin.yml permission with
     * no default key is stored as "null" and refused, whereas Bukkit treats it as op.
     */
    @Override public boolean hasPermission(String permission) { String value = Bukkit.getServer().permissionDefault(permission); return value.equals("true") || value.equals("op") && op || value.equals("not op") && !op; }
    public void setOp(boolean op) { this.op = op; }
    public World getWorld() { return location.world(); }
    public Location getLocation() { return location; }
    public void teleport(Location location) { this.location = location; }
    public InventoryView getOpenInventory() { return view; }
    public InventoryView openInventory(Inventory menu) {
        view = new InventoryView(menu); sendMessage("menu: " + menu.getTitle());
        for (int slot = 0; slot < menu.getSize(); slot++) { ItemStack item = menu.getItem(slot); if (item != null) sendMessage("  " + slot + " " + item.getType() + " " + item.getItemMeta().getDisplayName() + ": " + String.join(" | ", item.getItemMeta().getLore())); }
        return view;
    }
    public void closeInventory() { view = new InventoryView(null); }
}
