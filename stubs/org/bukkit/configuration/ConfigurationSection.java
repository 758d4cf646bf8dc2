/*
 * Stand-in for Bukkit's ConfigurationSection (a class here), not the real one: keys in insertion
 * order, reached by dotted paths through nested sections. Setting null removes a key; getters give
 * the default for a missing value or one of another type, and convert numbers.
 */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();
    /** The section that holds the path's last key; missing sections are made when create is set. */
    private ConfigurationSection parent(String path, boolean create) {
        ConfigurationSection section = this; String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1 && section != null; i++) {
            if (create && !(section.map.get(keys[i]) instanceof ConfigurationSection)) section.map.put(keys[i], new ConfigurationSection());
            section = section.map.get(keys[i]) instanceof ConfigurationSection child ? child : null;
        }
        return section;
    }
    private static String last(String path) { return path.substring(path.lastIndexOf('.') + 1); }
    public Object get(String path) { ConfigurationSection section = parent(path, false); return section == null ? null : section.map.get(last(path)); }
    public void set(String path, Object value) { ConfigurationSection section = parent(path, value != null); if (value != null) section.map.put(last(path), value); else if (section != null) section.map.remove(last(path)); }
    public boolean contains(String path) { return get(path) != null; }
    public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }
    public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof ConfigurationSection section ? section : null; }
    /** Only the direct keys: nothing asks for a deep listing. */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(map.keySet()); }
    public String getString(String path, String def) { Object value = get(path); return value == null ? def : value.toString(); }
    public int getInt(String path) { return getInt(path, 0); }
    public int getInt(String path, int def) { return get(path) instanceof Number number ? number.intValue() : def; }
    public long getLong(String path) { return getLong(path, 0); }
    public long getLong(String path, long def) { return get(path) instanceof Number number ? number.longValue() : def; }
    public boolean getBoolean(String path) { return getBoolean(path, false); }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean value ? value : def; }
    public List<String> getStringList(String path) { List<String> result = new ArrayList<>(); if (get(path) instanceof List<?> list) for (Object item : list) if (item != null) result.add(item.toString()); return result; }
    /** Plain nested maps, for a YAML writer. */
    protected Map<String, Object> toMap() { Map<String, Object> result = new LinkedHashMap<>(); map.forEach((key, value) -> result.put(key, value instanceof ConfigurationSection section ? section.toMap() : value)); return result; }
    /** Replaces the contents with nested maps as a YAML reader gives them; every key becomes a string. */
    protected void fill(Map<?, ?> values) { map.clear(); values.forEach((key, value) -> { Object stored = value; if (value instanceof Map<?, ?> child) { ConfigurationSection section = new ConfigurationSection(); section.fill(child); stored = section; } map.put(String.valueOf(key), stored); }); }
}
