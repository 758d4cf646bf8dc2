/* Stand-in for Bukkit's Listener, not the real one: marks a holder of @EventHandler methods. */
package org.bukkit.event;

public interface Listener {}
