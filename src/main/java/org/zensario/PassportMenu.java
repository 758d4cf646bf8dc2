/*
 * Shows a passport card as a chest menu: one item for each field, its label as the item's name
 * and its value as the lore, "—" where a list is empty. Clicks in a menu opened here are
 * cancelled, so nothing can be taken out of it; other inventories are left alone.
 */
package org.zensario;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class PassportMenu implements Listener {
    /** Fields in the order passportCard builds them; missing strings already read "—". */
    record Card(String rpName, String playerName, String documentId, String faction, String clan, String spouse, List<String> parents, List<String> children, List<String> history) {}
    private static final String[] LABELS = {"RP-имя", "Игрок", "Номер документа", "Фракция", "Клан", "Супруг(а)", "Родители", "Дети", "Семейная история"};
    /** Weak, so a menu is forgotten once nobody holds it. */
    private final Set<Inventory> menus = Collections.newSetFromMap(new WeakHashMap<>());
    /** The plugin is taken as onEnable hands it; the menu needs nothing from it. */
    PassportMenu(BcRP plugin) {}
    void open(Player viewer, Card card) {
        List<List<String>> values = List.of(List.of(card.rpName()), List.of(card.playerName()), List.of(card.documentId()), List.of(card.faction()), List.of(card.clan()), List.of(card.spouse()), card.parents(), card.children(), card.history());
        Inventory menu = Bukkit.createInventory(null, 9, "Паспорт: " + card.playerName());
        for (int i = 0; i < LABELS.length; i++) { ItemStack item = new ItemStack(i < 6 ? Material.PAPER : Material.BOOK); ItemMeta meta = item.getItemMeta(); meta.setDisplayName(ChatColor.GOLD + LABELS[i]); meta.setLore(values.get(i).isEmpty() ? List.of("—") : values.get(i)); item.setItemMeta(meta); menu.setItem(i, item); }
        menus.add(menu); viewer.openInventory(menu);
    }
    @EventHandler public void click(InventoryClickEvent event) { if (menus.contains(event.getInventory())) event.setCancelled(true); }
}
