/* Stand-in for Bukkit's InventoryView, not the real one: what a player has open, a menu or nothing (CRAFTING). */
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public class InventoryView {
    private final Inventory top;
    public InventoryView(Inventory top) { this.top = top; }
    public Inventory getTopInventory() { return top; }
    public InventoryType getType() { return top == null ? InventoryType.CRAFTING : InventoryType.CHEST; }
}
