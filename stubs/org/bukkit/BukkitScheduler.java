/*
 * Stand-in for Bukkit's scheduler, not the real one: repeating tasks that the server's main thread
 * runs as ticks pass; a disabled plugin's tasks are dropped.
 */
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public final class BukkitScheduler {
    private static final class Task { final JavaPlugin plugin; final Runnable job; final long period; long next; Task(JavaPlugin plugin, Runnable job, long next, long period) { this.plugin = plugin; this.job = job; this.next = next; this.period = period; } }
    private final List<Task> tasks = new ArrayList<>(); private long tick;
    public void runTaskTimer(JavaPlugin plugin, Runnable job, long delay, long period) { tasks.add(new Task(plugin, job, tick + Math.max(1, delay), Math.max(1, period))); }
    void tick() { tick++; tasks.removeIf(t -> !Bukkit.getPluginManager().isPluginEnabled(t.plugin.getName())); for (Task t : List.copyOf(tasks)) if (t.next <= tick) { t.next += t.period; t.job.run(); } }
}
