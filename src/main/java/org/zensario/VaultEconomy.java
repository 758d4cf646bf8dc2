/*
 * Moves money through Vault's Economy. A class of its own so that Vault's types are touched only
 * after BcRP has checked isPluginEnabled("Vault"), and BcRP loads on a server without Vault.
 */
package org.zensario;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

final class VaultEconomy {
    private VaultEconomy() {}
    static boolean available() { return Bukkit.getServicesManager().load(Economy.class) != null; }
    /** deposit true pays the player, false takes from the player; an exception from the economy passes through. */
    static boolean transfer(Player player, double amount, boolean deposit) { Economy economy = Bukkit.getServicesManager().load(Economy.class); return (deposit ? economy.depositPlayer(player, amount) : economy.withdrawPlayer(player, amount)).transactionSuccess(); }
}
