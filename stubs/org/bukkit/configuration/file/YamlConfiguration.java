/* Stand-in for Bukkit's YamlConfiguration, not the real one: a section tree read from and written as YAML by SnakeYAML. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends ConfigurationSection {
    public String saveToString() { DumperOptions options = new DumperOptions(); options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK); return new Yaml(options).dump(toMap()); }
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object root; try { root = new Yaml().load(contents); } catch (YAMLException e) { throw new InvalidConfigurationException(e.getMessage()); }
        if (root != null && !(root instanceof Map)) throw new InvalidConfigurationException("The top level is not a map.");
        fill(root == null ? Map.of() : (Map<?, ?>) root);
    }
    public void load(File file) throws IOException, InvalidConfigurationException { loadFromString(Files.readString(file.toPath())); }
    /** Logs a file that cannot be read and gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        // A missing file is logged here too, because readString throws NoSuchFileException,
        // whereas Bukkit skips a missing file without logging it.
        try { config.load(file); } catch (IOException | InvalidConfigurationException e) { Logger.getGlobal().log(Level.SEVERE, "Cannot load " + file, e); }
        return config;
    }
}
