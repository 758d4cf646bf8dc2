/* Stand-in for Bukkit's World, not the real one: worlds of the same name are the same world. */
package org.bukkit;

public record World(String name) {}
