/* Stand-in for Bukkit's Material, not the real one: the item types the passport menu uses. */
package org.bukkit;

public enum Material { PAPER, BOOK }
