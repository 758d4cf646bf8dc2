/* Stand-in for Bukkit's InventoryClickEvent, not the real one: a click on a slot of an open view. */
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent {
    private final InventoryView view; private boolean cancelled;
    public InventoryClickEvent(InventoryView view) { this.view = view; }
    /** The top inventory of the view: the open menu, or null when none is open. */
    public Inventory getInventory() { return view.getTopInventory(); }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
