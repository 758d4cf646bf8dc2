/*
 * Stand-in for Vault's Economy (a class here, with the economy plugin's work in it), not the real
 * one: balances in memory; a withdrawal larger than the balance is refused.
 */
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;

public class Economy {
    private final Map<UUID, Double> balances = new HashMap<>();
    public double getBalance(OfflinePlayer player) { return balances.getOrDefault(player.getUniqueId(), 0.0); }
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) { balances.merge(player.getUniqueId(), amount, Double::sum); return new EconomyResponse(true); }
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) { if (amount > getBalance(player)) return new EconomyResponse(false); return depositPlayer(player, -amount); }
}
