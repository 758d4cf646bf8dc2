/*
 * Stand-in for Bukkit's JavaPlugin, not the real one: a plugin loaded by PluginClassLoader, with
 * its name, data folder, logger, config.yml and commands.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
    private final PluginClassLoader loader = (PluginClassLoader) getClass().getClassLoader(); private final Logger logger = Logger.getAnonymousLogger(); private YamlConfiguration config;
    public void onEnable() {}
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
    public String getName() { return String.valueOf(loader.description.get("name")); }
    public File getDataFolder() { return loader.dataFolder; }
    public Server getServer() { return Bukkit.getServer(); }
    public Logger getLogger() { return logger; }
    public Command getCommand(String name) { return getServer().getPluginCommand(name); }
    /** Copies the jar's config.yml into the data folder unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(getDataFolder(), "config.yml"); if (file.exists()) return;
        // With no config.yml in the jar, the stream is null and the copy throws
        // NullPointerException, whereas Bukkit throws IllegalArgumentException naming the missing
        // resource.
        try (InputStream in = loader.getResourceAsStream("config.yml")) { Files.createDirectories(getDataFolder().toPath()); Files.copy(in, file.toPath()); } catch (IOException e) { throw new UncheckedIOException(e); }
    }
    public YamlConfiguration getConfig() { if (config == null) reloadConfig(); return config; }
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml")); }
}
