/*
 * Stand-in for Bukkit's PluginCommand, under the Command name that BcRP imports, not the real one:
 * a plugin.yml command, run by its plugin and completed by its TabCompleter.
 */
package org.bukkit.command;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Command {
    private final String name; private final JavaPlugin owner; private TabCompleter completer;
    public Command(String name, JavaPlugin owner) { this.name = name; this.owner = owner; }
    public String getName() { return name; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!Bukkit.getPluginManager().isPluginEnabled(owner.getName())) throw new IllegalStateException("Cannot execute command '" + label + "': " + owner.getName() + " is disabled");
        return owner.onCommand(sender, this, label, args);
    }
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) { return completer == null || !Bukkit.getPluginManager().isPluginEnabled(owner.getName()) ? List.of() : completer.onTabComplete(sender, this, alias, args); }
}
