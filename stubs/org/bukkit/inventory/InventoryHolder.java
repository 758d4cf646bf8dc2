/* Stand-in for Bukkit's InventoryHolder, not the real one: the owner type of a created inventory. */
package org.bukkit.inventory;

public interface InventoryHolder {}
