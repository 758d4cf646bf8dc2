/* Stand-in for Bukkit's InventoryType, not the real one: CRAFTING is the view of a player with no menu open. */
package org.bukkit.event.inventory;

public enum InventoryType { CRAFTING, CHEST }
