/* Stand-in for Bukkit's OfflinePlayer, not the real one: a player known by UUID, online or not. */
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();
    UUID getUniqueId();
}
