/*
 * Stand-in for Bukkit's plugin class loader, not the real one: reads a jar's plugin.yml and loads
 * the jar's own classes and resources before the server's, so a plugin runs from its jar.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginClassLoader extends URLClassLoader {
    public final Map<String, Object> description; final File dataFolder;
    public PluginClassLoader(File jar) throws IOException {
        super(new URL[] {jar.toURI().toURL()}, PluginClassLoader.class.getClassLoader());
        try (InputStream in = getResourceAsStream("plugin.yml")) { if (in == null) throw new IOException(jar + " has no plugin.yml"); description = new Yaml().load(in); }
        dataFolder = new File(jar.getParentFile(), String.valueOf(description.get("name")));
    }
    public JavaPlugin plugin() throws ReflectiveOperationException { return (JavaPlugin) loadClass(String.valueOf(description.get("main"))).getDeclaredConstructor().newInstance(); }
    @Override protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name); if (type != null) return type;
            try { return findClass(name); } catch (ClassNotFoundException e) { return super.loadClass(name, resolve); }
        }
    }
    @Override public URL getResource(String name) { URL url = findResource(name); return url != null ? url : super.getResource(name); }
}
