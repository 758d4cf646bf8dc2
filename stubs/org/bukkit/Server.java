/*
 * Stand-in for a Bukkit server, not the real one: a console host. It loads each jar of
 * <folder>/plugins by its plugin.yml (data folder plugins/<name>/), enables it, then reads lines
 * (join, quit, op, NAME /COMMAND, tab, move, click, close, money, balance, wait, stop; see the
 * README) and runs the plugins' timers on this main thread at 20 ticks a second. Vault is there as
 * an enabled plugin name with an in-memory Economy.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;

public final class Server {
    private static final long TICK = 50_000_000L;
    final Map<UUID, Player> online = new LinkedHashMap<>(); final Map<UUID, String> names = new HashMap<>();
    private final Map<String, Command> commands = new HashMap<>(); private final Map<String, String> permissions = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager(); private final BukkitScheduler scheduler = new BukkitScheduler(); private final ServicesManager services = new ServicesManager();
    private final PrintStream out; private final Path userCache; private long nextTick = System.nanoTime();
    final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { print("[CONSOLE] " + message); }
        // The console passes every permission check in this stub, whereas in Bukkit the console
        // counts as an op, so it is refused a permission whose default is false or not op.
        @Override public boolean hasPermission(String name) { return true; }
    };

    @SuppressWarnings("unchecked")
    public Server(File folder, PrintStream out) throws IOException, ReflectiveOperationException {
        this.out = out; Bukkit.server = this; pluginManager.enabled.put("Vault", null); services.register(Economy.class, new Economy());
        // Names of players who joined before, so offline players keep their names across restarts.
        userCache = folder.toPath().resolve("usercache.txt");
        if (Files.exists(userCache)) for (String line : Files.readAllLines(userCache)) names.put(UUID.fromString(line.substring(0, 36)), line.substring(37));
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            PluginClassLoader loader = new PluginClassLoader(jar); JavaPlugin plugin = loader.plugin(); String name = plugin.getName();
            plugin.getLogger().setUseParentHandlers(false);
            plugin.getLogger().addHandler(new Handler() {
                @Override public void publish(LogRecord record) { print("[" + name + "] " + record.getLevel() + ": " + record.getMessage() + (record.getThrown() == null ? "" : " (" + record.getThrown() + ")")); }
                @Override public void flush() {}
                @Override public void close() {}
            });
            ((Map<String, Object>) loader.description.getOrDefault("commands", Map.of())).keySet().forEach(command -> commands.put(command, new Command(command, plugin)));
            ((Map<String, Map<String, Object>>) loader.description.getOrDefault("permissions", Map.of())).forEach((permission, values) -> permissions.put(permission, String.valueOf(values.get("default"))));
            // Plugins start in the order their jars are listed, ignoring depend and softdepend. An
            // exception from onEnable escapes this constructor and stops the whole server, whereas
            // Bukkit logs it and disables only that plugin.
            print("Enabling " + name); pluginManager.enabled.put(name, plugin); plugin.onEnable();
        }
        print("Done. Lines: join, quit, op, NAME /COMMAND, tab, move, click, close, money, balance, wait, stop.");
    }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ServicesManager getServicesManager() { return services; }
    public Command getPluginCommand(String name) { return commands.get(name); }
    /** An unlisted permission counts as op, as on a real server. */
    public String permissionDefault(String permission) { return permissions.getOrDefault(permission, "op"); }
    /** Prints a console line with colour codes shown as &x. */
    public void print(String line) { out.println(line.replace('\u00A7', '&')); }

    /** Runs one console line; false for stop. */
    public boolean handle(String line) {
        String[] words = line.split(" ", 2); String rest = words.length > 1 ? words[1] : ""; String[] args = rest.split(" ");
        try {
            switch (words[0]) {
                case "stop" -> { return false; }
                case "" -> {}
                // No PlayerJoinEvent is fired here, so listeners never hear of a join, unlike
                // Bukkit.
                case "join" -> { UUID id = offlineId(rest); online.put(id, new Player(rest, id)); if (!rest.equals(names.put(id, rest))) Files.writeString(userCache, id + " " + rest + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND); print(rest + " joined the game"); }
                // The player leaves the online map before PlayerQuitEvent goes out, so the map no
                // longer holds them while handlers run, whereas Bukkit fires the event while the
                // player still counts as online.
                case "quit" -> { Player player = player(rest); online.remove(player.getUniqueId()); pluginManager.callEvent(new PlayerQuitEvent(player)); print(rest + " left the game"); }
                case "op" -> player(rest).setOp(true);
                case "tab" -> print("[" + args[0] + "] tab: " + String.join(", ", complete(player(args[0]), rest.substring(args[0].length() + 1))));
                case "move" -> player(args[0]).teleport(new Location(new World(args.length > 4 ? args[4] : "world"), Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3])));
                case "click" -> { InventoryClickEvent click = new InventoryClickEvent(player(args[0]).getOpenInventory()); pluginManager.callEvent(click); print("[" + args[0] + "] click " + args[1] + (click.isCancelled() ? " cancelled" : " allowed")); }
                case "close" -> player(rest).closeInventory();
                case "money" -> { Economy economy = services.load(Economy.class); OfflinePlayer player = Bukkit.getOfflinePlayer(offlineId(args[0])); economy.depositPlayer(player, Double.parseDouble(args[1]) - economy.getBalance(player)); }
                case "balance" -> print(rest + " balance: " + String.format(Locale.ROOT, "%.2f", services.load(Economy.class).getBalance(Bukkit.getOfflinePlayer(offlineId(rest)))));
                case "wait" -> runUntil(System.nanoTime() + (long) (Double.parseDouble(rest) * 1e9));
                default -> { if (words[0].startsWith("/")) dispatch(console, line); else dispatch(player(words[0]), rest); }
            }
        } catch (IOException | RuntimeException e) { print("Error: " + e); }
        return true;
    }
    private static UUID offlineId(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }
    private static Player player(String name) { Player player = Bukkit.getPlayerExact(name); if (player == null) throw new IllegalArgumentException("no player online named " + name); return player; }
    private void dispatch(CommandSender sender, String typed) {
        String[] words = typed.substring(1).split(" "); Command command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (!typed.startsWith("/") || command == null) sender.sendMessage("Unknown command."); else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
    /** A trailing space starts a new, empty argument; with none yet, command names are offered. */
    private List<String> complete(Player player, String typed) {
        String[] words = typed.substring(1).split(" ", -1); Command command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (words.length == 1) return commands.keySet().stream().filter(name -> name.startsWith(words[0])).sorted().toList();
        return command == null ? List.of() : command.tabComplete(player, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
    /** Runs the ticks that fall due until the given System.nanoTime. */
    private void runUntil(long end) {
        for (long now = System.nanoTime(); ; now = System.nanoTime()) {
            if (now - nextTick >= 0) { scheduler.tick(); nextTick += TICK; }
            else if (now - end < 0) LockSupport.parkNanos(Math.min(end - now, nextTick - now));
            else return;
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "server"), new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> { try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) { for (String line; (line = in.readLine()) != null; ) lines.add(line); } catch (IOException ignored) {} lines.add("stop"); });
        reader.setDaemon(true); reader.start();
        for (String line = ""; line == null || server.handle(line); line = lines.poll(server.nextTick - System.nanoTime(), TimeUnit.NANOSECONDS)) server.runUntil(System.nanoTime());
        server.print("Stopping the server");
    }
}
