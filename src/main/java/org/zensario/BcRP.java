/*
 * Runs a Bukkit plugin for role-play factions and clans, marriages, passports and family links,
 * all kept in one YAML data store and driven by the /bcrp and /passport commands. onCommand routes
 * each subcommand through groups, memberCommand and leaderCommand, depending on how much standing
 * the sender needs, or to marriage and passport. Every check fails by throwing CommandError, which
 * onCommand turns into a red reply. Writes go through save, which commits the store and rebuilds
 * the published tag maps. Money moves through wallet, which records a pending payment before
 * calling Vault so that an interrupted transfer can be settled with /bcrp reconcile.
 */
package org.zensario;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Serves as plugin, command handler, tab completer and event listener at once; onEnable registers
 * this instance for tab completion and events.
 */
public final class BcRP extends JavaPlugin implements TabCompleter, Listener {
    /**
     * One pending offer: the sender, the target group's UUID for faction and clan invites (null
     * for marriage and adoption), and the epoch-millisecond time after which it no longer counts.
     */
    private record Request(UUID from, UUID group, long expires) {}
    private static final String FACTIONS = "factions";
    private static final String CLANS = "clans";
    /**
     * Only feeds first-argument tab completion; onCommand dispatches without consulting it, so a
     * name missing here still runs but is not suggested.
     */
    private static final String[] COMMANDS = "help create rename delete color list info members invite accept decline leave kick increase decrease rank rankname transfer chat duty budget salary setpay media announce marry mary marryaccept marrydecline divorce history passport clan reload reconcile".split(" ");
    /**
     * Allow-list checked before a clan subcommand reaches groups, so actions such as budget,
     * salary or rank can never run against a clan.
     */
    private static final Set<String> CLAN_COMMANDS = Set.of("create", "rename", "delete", "color", "list", "info", "members", "invite", "accept", "decline", "leave", "kick", "transfer", "chat", "help");
    /**
     * Keyed by prefix plus the recipient's UUID, for example "clans" followed by the UUID, so each
     * player holds at most one live offer of each kind.
     */
    private final Map<String, Request> requests = new HashMap<>();
    /**
     * On-duty state lives only in memory: it is lost on restart and cleared on quit, leaving a
     * faction or being kicked, and salary requires it.
     */
    private final Set<UUID> duty = new HashSet<>();
    /**
     * Each value is the epoch millisecond from which the player may act again; an absent entry
     * counts as 0, meaning no wait.
     */
    private final Map<UUID, Long> newsCooldown = new HashMap<>(), passportCooldown = new HashMap<>();
    /**
     * Replaced wholesale with immutable copies rather than mutated, so a reader on any thread sees
     * either the old or the new map complete.
     */
    private volatile Map<UUID, String> factionTags = Map.of(), identityTags = Map.of();
    /**
     * Every lookup below reads storage.data under dotted paths such as
     * "factions.<uuid>.members.<uuid>" or "players.<uuid>.spouse".
     */
    private Storage storage; private PassportMenu passportMenu;
    @Override public void onEnable() {
        saveDefaultConfig();
        // If the data file cannot be loaded the plugin disables itself and returns before any
        // command, listener or timer is registered.
        try { storage = new Storage(getDataFolder().toPath().resolve("data.yml")); }
        catch (Exception e) { getLogger().log(Level.SEVERE, "Cannot load BcRP data", e); getServer().getPluginManager().disablePlugin(this); return; }
        // Tags are published before commands are wired, so chat lookups never see the empty
        // initial maps once players can act.
        publishTags();
        Objects.requireNonNull(getCommand("bcrp")).setTabCompleter(this); Objects.requireNonNull(getCommand("passport")).setTabCompleter(this); getServer().getPluginManager().registerEvents(this, this); passportMenu = new PassportMenu(this); getServer().getPluginManager().registerEvents(passportMenu, this);
        // A payment record surviving a restart means a Vault call never finished; wallet and group
        // deletion stay blocked until an admin reconciles.
        if (hasPendingPayment()) getLogger().severe("Vault transaction requires /bcrp reconcile applied|failed");
        // Every 1200 ticks (a minute at the normal 20 ticks per second) expired offers and elapsed
        // cooldowns are dropped; lookups also check expiry themselves, so this only bounds memory.
        getServer().getScheduler().runTaskTimer(this, () -> { long now = System.currentTimeMillis(); requests.values().removeIf(r -> r.expires() < now); newsCooldown.values().removeIf(value -> value < now); passportCooldown.values().removeIf(value -> value < now); }, 1200, 1200);
    }
    /**
     * Quitting ends the shift, so a player must run duty again after rejoining before salary can
     * be drawn.
     */
    @EventHandler public void playerQuit(PlayerQuitEvent e) { duty.remove(e.getPlayer().getUniqueId()); }
    /**
     * Returns only the faction tag, or an empty string for players in no faction.
     */
    public String factionTag(UUID id) { return factionTags.getOrDefault(id, ""); }
    /**
     * Returns the faction tag followed by the clan tag, either of which may be absent, depending
     * on the chat-tags.include-clan setting.
     */
    public String identityTag(UUID id) { return identityTags.getOrDefault(id, ""); }
    /**
     * Rebuilds both tag maps from storage; it runs after every save and reload, so tags always
     * follow the committed data.
     */
    private void publishTags() {
        Map<UUID, String> result = new HashMap<>();
        // Keys under members are parsed as UUIDs, so a malformed member key throws here and aborts
        // the rebuild.
        for (String f : keys(FACTIONS)) { String path = FACTIONS + "." + f; for (String id : keys(path + ".members")) result.put(UUID.fromString(id), tag(path)); }
        // Taken before clans are merged in, so factionTags holds faction tags only while result
        // continues to grow.
        factionTags = Map.copyOf(result);
        // merge joins a player's existing faction tag and clan tag with a space, for example
        // "[Police] [Wolves]", and stores a clan tag alone when no faction entry exists.
        if (getConfig().getBoolean("chat-tags.include-clan", true)) for (String c : keys(CLANS)) { String path = CLANS + "." + c; for (String id : keys(path + ".members")) result.merge(UUID.fromString(id), tag(path), (a, b) -> a + " " + b); }
        identityTags = Map.copyOf(result);
    }
    /**
     * Always answers itself and returns true, so Bukkit never prints the command's usage text; all
     * failures are reported as chat replies.
     */
    @Override public boolean onCommand(CommandSender sender, Command command, String alias, String[] raw) {
        // /passport show Bob becomes the argument list passport, show, Bob, so both commands share
        // one dispatch and one permission path.
        if (command.getName().equalsIgnoreCase("passport")) { String[] translated = new String[raw.length + 1]; translated[0] = "passport"; System.arraycopy(raw, 0, translated, 1, raw.length); raw = translated; }
        // Snapshot to fall back on if the data file cannot be reloaded after a failed save
        String before = storage.data.saveToString();
        // A failed write lands in the IOException handler, which reloads data.yml from disk and
        // restores the snapshot only if that reload also fails, then republishes tags.
        try {
            require(sender.hasPermission("bcrp.use"), "Нет права bcrp.use.");
            // No arguments means help; the subcommand is lower-cased with the root locale so
            // matching does not depend on the server's language.
            String sub = raw.length == 0 ? "help" : raw[0].toLowerCase(Locale.ROOT);
            if (sub.equals("help")) { help(sender, false); return true; }
            // Reload rereads config.yml only and republishes tags, because tag inclusion and media
            // lists depend on config.
            if (sub.equals("reload")) { require(sender.hasPermission("bcrp.admin"), "Нет права bcrp.admin."); reloadConfig(); publishTags(); reply(sender, "Настройки перечитаны."); return true; }
            // applied keeps the already-written budget and just drops the record; failed puts back
            // payment.previous and, when a salary stamp was recorded, payment.previous-stamp,
            // undoing what wallet wrote before the Vault call.
            if (sub.equals("reconcile")) { require(sender.hasPermission("bcrp.admin"), "Нет права bcrp.admin."); require(hasPendingPayment(), "Нет операции для сверки."); String state = arg(raw, 1, "/bcrp reconcile applied|failed"); require(Set.of("applied", "failed").contains(state), "Укажите applied или failed."); String budget = str("payment.path"), stamp = str("payment.stamp"); if (state.equals("failed")) { storage.data.set(budget, storage.data.getLong("payment.previous")); if (!stamp.isEmpty()) storage.data.set(stamp, storage.data.getLong("payment.previous-stamp")); } storage.data.set("payment", null); save(); reply(sender, "Операция сверена."); return true; }
            // help, reload and reconcile above work from the console; everything after needs a
            // player because it depends on the sender's UUID.
            require(sender instanceof Player, "Команда доступна игроку.");
            Player player = (Player) sender;
            // The clan word is stripped so clan actions see the same argument positions as faction
            // ones, for example clan kick Bob gives kick, Bob.
            if (sub.equals("clan")) { require(player.hasPermission("bcrp.clan"), "Нет права bcrp.clan."); String[] argv = Arrays.copyOfRange(raw, 1, raw.length); String clanAction = argv.length == 0 ? "help" : argv[0].toLowerCase(Locale.ROOT); require(CLAN_COMMANDS.contains(clanAction), "См. /bcrp clan help."); groups(player, CLANS, clanAction, argv); }
            else if (Set.of("marry", "mary", "marryaccept", "marrydecline", "divorce", "history").contains(sub)) { require(player.hasPermission("bcrp.marriage"), "Нет права bcrp.marriage."); marriage(player, sub, raw); }
            else if (sub.equals("passport")) { require(player.hasPermission("bcrp.passport"), "Нет права bcrp.passport."); passport(player, raw); }
            else groups(player, FACTIONS, sub, raw);
        } catch (CommandError e) { reply(sender, ChatColor.RED + e.getMessage()); }
        catch (IOException ex) { try { storage = new Storage(getDataFolder().toPath().resolve("data.yml")); } catch (Exception reloadError) { storage.restore(before); getLogger().log(Level.SEVERE, "Cannot recover BcRP storage", reloadError); getServer().getPluginManager().disablePlugin(this); } publishTags(); getLogger().log(Level.SEVERE, "Failed to write BcRP data", ex); reply(sender, ChatColor.RED + "Ошибка сохранения. Проверьте журнал сервера."); }
        // Also reached after a handled storage failure, so the caller never sees an exception.
        return true;
    }
    /**
     * Handles actions that need no existing membership (help, create, list, accept, decline,
     * media) and hands everything else to memberCommand with the sender's own group path.
     */
    private void groups(Player p, String kind, String action, String[] argv) throws IOException {
        // own is the first group of this kind where the player has a non-zero rank, or null; kind
        // is either FACTIONS or CLANS.
        boolean clan = kind.equals(CLANS); UUID me = p.getUniqueId(); String own = memberGroup(kind, me);
        switch (action) {
            case "help" -> help(p, clan);
            // Each group gets a random UUID key, so renames never move data; the creator is stored
            // at rank 4, which the code treats as leader.
            case "create" -> { require(clan || p.hasPermission("bcrp.create"), "Нет права bcrp.create."); require(own == null, "Сначала покиньте текущую группу."); String name = name(argv, 1); require(findGroup(kind, name) == null, "Название уже занято."); String path = kind + "." + UUID.randomUUID(); storage.data.set(path + ".name", name); storage.data.set(path + ".color", "AQUA"); storage.data.set(path + ".members." + me, 4); save(); reply(p, "Создана группа " + tag(path)); }
            // Lists group tags sorted by display name ignoring case, eight per page, with argv[1]
            // selecting the page.
            case "list" -> page(p, keys(kind).stream().map(s -> kind + "." + s).sorted(Comparator.comparing(s -> str(s + ".name"), String.CASE_INSENSITIVE_ORDER)).map(this::tag).toList(), argv, 1);
            // Accepting rechecks that the group still exists and that the inviter still holds rank
            // 4, so invites from deleted groups or former leaders are refused; the newcomer starts
            // at rank 1.
            case "accept", "decline" -> { Request rq = request(kind, p); if (action.equals("decline")) { requests.remove(kind + me); tell(rq.from(), p.getName() + " отклонил приглашение."); reply(p, "Приглашение отклонено."); return; } require(own == null, "Вы уже состоите в группе."); String path = kind + "." + rq.group(); require(storage.data.isConfigurationSection(path) && rank(path, rq.from()) == 4, "Приглашение больше не действует."); storage.data.set(path + ".members." + me, 1); save(); requests.remove(kind + me); reply(p, "Вы вступили в " + tag(path)); tell(rq.from(), p.getName() + " вступил в группу."); }
            // The media flag is stored per faction and overrides the media.factions name list in
            // config; see isMedia.
            case "media" -> { require(p.hasPermission("bcrp.admin"), "Нет права bcrp.admin."); String state = arg(argv, 1, "/bcrp media on|off <фракция>"); require(Set.of("on", "off").contains(state), "Укажите on или off."); String path = findGroup(FACTIONS, name(argv, 2)); require(path != null, "Фракция не найдена."); storage.data.set(path + ".media", state.equals("on")); save(); reply(p, "Статус СМИ обновлён для " + tag(path)); }
            // Reached for every unrecognised word too, so a non-member typing an unknown action
            // gets the membership error rather than "not found".
            default -> { require(own != null, "Вы не состоите в этой группе."); memberCommand(p, kind, own, action, argv); }
        }
    }
    /**
     * Handles actions open to any member; anything else must come from the leader (rank 4) and
     * goes to leaderCommand.
     */
    private void memberCommand(Player p, String kind, String path, String action, String[] argv) throws IOException {
        UUID me = p.getUniqueId(); int myRank = rank(path, me); boolean clan = kind.equals(CLANS);
        switch (action) {
            // The media marker is shown only for factions because clans never carry the media
            // flag.
            case "info" -> reply(p, tag(path) + " • " + keys(path + ".members").size() + " участн. • ваш ранг: " + rankName(path, myRank) + (!clan && isMedia(path) ? " • СМИ" : ""));
            case "members" -> page(p, keys(path + ".members").stream().map(UUID::fromString).sorted(Comparator.comparingInt((UUID id) -> rank(path, id)).reversed().thenComparing(this::playerName, String.CASE_INSENSITIVE_ORDER)).map(id -> playerName(id) + " — " + rankName(path, rank(path, id))).toList(), argv, 1);
            // Sends to every member who is online; tell silently skips offline ones, and the
            // sender receives their own copy as a member.
            case "chat" -> { String permission = clan ? "bcrp.clanchat" : "bcrp.department"; require(p.hasPermission(permission), "Нет права " + permission + "."); String message = field(argv, 1, 200); for (String id : keys(path + ".members")) tell(UUID.fromString(id), tag(path) + " " + p.getName() + ": " + message); }
            // The leader is refused so a group is never left without a rank-4 member; they must
            // transfer or delete.
            case "leave" -> { require(myRank < 4, "Передайте лидерство или удалите группу."); storage.data.set(path + ".members." + me, null); save(); if (!clan) duty.remove(me); reply(p, "Вы вышли из группы."); }
            // duty.add returns false when already on duty, so the same command toggles the shift
            // off.
            case "duty" -> { if (duty.add(me)) reply(p, "Вы заступили на смену."); else { duty.remove(me); reply(p, "Смена завершена."); } }
            // The cooldown is media.cooldown-seconds clamped at zero, for example 60 gives now
            // plus 60000 ms; it is recorded before the broadcast, and only after the message
            // passed validation.
            case "announce" -> { require(p.hasPermission("bcrp.media") && isMedia(path), "Объявления доступны фракциям СМИ."); long now = System.currentTimeMillis(); require(newsCooldown.getOrDefault(me, 0L) <= now, "Подождите перед следующим объявлением."); String message = field(argv, 1, 180); newsCooldown.put(me, now + 1000L * Math.max(0, getConfig().getInt("media.cooldown-seconds", 60))); Bukkit.broadcastMessage(ChatColor.GOLD + "[СМИ] " + tag(path) + " " + p.getName() + ": " + message); }
            case "salary" -> salary(p, path, myRank);
            case "budget" -> budget(p, path, myRank, argv);
            // Unknown words also reach leaderCommand, so non-leaders see "leader only" for any
            // unrecognised action.
            default -> { require(myRank == 4, "Команда доступна лидеру."); leaderCommand(p, kind, path, action, argv); }
        }
    }
    /**
     * Cases that break out of the switch fall through to the shared save and reply at the end; the
     * cases that save on their own return early.
     */
    private void leaderCommand(Player p, String kind, String path, String action, String[] argv) throws IOException {
        UUID me = p.getUniqueId();
        switch (action) {
            // Renaming to the group's own current name, even in different case, is allowed because
            // a match on this same path is accepted.
            case "rename" -> { String name = name(argv, 1); String other = findGroup(kind, name); require(other == null || other.equals(path), "Название уже занято."); storage.data.set(path + ".name", name); }
            // Only real colours pass; formatting codes such as BOLD exist in ChatColor but fail
            // isColor.
            case "color" -> { String colorName = arg(argv, 1, "/bcrp color <цвет>").toUpperCase(Locale.ROOT); ChatColor color; try { color = ChatColor.valueOf(colorName); } catch (IllegalArgumentException e) { throw new CommandError("Неизвестный цвет."); } require(color.isColor(), "Укажите цвет, например AQUA, RED или GOLD."); storage.data.set(path + ".color", colorName); }
            // Blocked while any payment awaits reconciliation or while the budget is non-zero, so
            // no money is left in a removed record; member UUIDs are copied first because the
            // section is gone after set(path, null).
            case "delete" -> { require("confirm".equals(arg(argv, 1, "Для удаления укажите delete confirm.")), "Для удаления укажите delete confirm."); require(!hasPendingPayment() && storage.data.getLong(path + ".budget") == 0, "Сначала снимите остаток бюджета или завершите сверку."); List<String> members = List.copyOf(keys(path + ".members")); storage.data.set(path, null); save(); if (kind.equals(FACTIONS)) members.forEach(id -> duty.remove(UUID.fromString(id))); reply(p, "Группа удалена."); return; }
            // The group UUID is recovered by cutting "factions." or "clans." off the path; the
            // invite is keyed to the target, so one outstanding faction invite per player.
            case "invite" -> { Player target = online(argv, 1); require(memberGroup(kind, target.getUniqueId()) == null, "Игрок уже входит в группу."); ask(kind, p, target, UUID.fromString(path.substring(kind.length() + 1)), tag(path) + " приглашает вас. " + (kind.equals(CLANS) ? "/bcrp clan" : "/bcrp") + " accept или decline"); return; }
            // For increase and decrease the new rank is the current one plus or minus one and must
            // stay in 1–3, so rank 3 cannot be raised to 4 and rank 1 cannot be lowered to 0; only
            // transfer hands out rank 4, dropping the old leader to 3 in a faction or 1 in a clan.
            case "kick", "increase", "decrease", "decreas", "rank", "transfer" -> { UUID target = groupMember(path, arg(argv, 1, "Укажите участника.")); require(!me.equals(target), "Выберите другого участника."); int currentRank = rank(path, target); String memberPath = path + ".members." + target; if (action.equals("transfer")) { require("confirm".equals(arg(argv, 2, "Используйте transfer <игрок> confirm.")), "Используйте transfer <игрок> confirm."); storage.data.set(path + ".members." + me, kind.equals(CLANS) ? 1 : 3); storage.data.set(memberPath, 4); } else if (action.equals("kick")) storage.data.set(memberPath, null); else { int nextRank = action.equals("rank") ? number(arg(argv, 2, "Укажите ранг 1–3."), 1, 3) : currentRank + (action.equals("increase") ? 1 : -1); require(nextRank >= 1 && nextRank <= 3, "Допустимы ранги 1–3. Для ранга 4 используйте transfer."); storage.data.set(memberPath, nextRank); } save(); if (action.equals("kick") && kind.equals(FACTIONS)) duty.remove(target); tell(target, "Ваш статус во фракции или клане обновлён: " + tag(path)); reply(p, "Изменения сохранены."); return; }
            // Custom rank names are capped at 32 characters and override the ranks section of
            // config for this faction only.
            case "rankname" -> { int rankIndex = number(arg(argv, 1, "/bcrp rankname <1–4> <имя>"), 1, 4); storage.data.set(path + ".ranks." + rankIndex, field(argv, 2, 32)); }
            // Pay is stored in cents and zero is allowed, which salary treats as disabled for that
            // rank.
            case "setpay" -> { int rankIndex = number(arg(argv, 1, "/bcrp setpay <1–4> <сумма>"), 1, 4); storage.data.set(path + ".pay." + rankIndex, amount(arg(argv, 2, "Укажите сумму."), true)); }
            default -> throw new CommandError("Команда не найдена. См. /bcrp help.");
        }
        save(); reply(p, "Изменения сохранены.");
    }
    /**
     * deposit true moves money to the player (budget withdrawal or salary), false takes it from
     * the player; newBudget is already computed by the caller, and cooldown is an optional stamp
     * path set to now.
     */
    private void wallet(Player player, long cents, boolean deposit, String budget, long newBudget, String cooldown) throws IOException {
        require(!hasPendingPayment(), "Экономика BcRP ждёт сверки администратором.");
        // Availability is checked before anything is written, so a missing economy leaves storage
        // untouched.
        require(Bukkit.getPluginManager().isPluginEnabled("Vault") && VaultEconomy.available(), "Нужны Vault и зарегистрированный плагин экономики.");
        // The pending payment record stays on disk until the Vault call finishes, so an unknown result can be reconciled by an admin
        String before = storage.data.saveToString(); storage.data.set("payment.path", budget); storage.data.set("payment.previous", storage.data.getLong(budget)); storage.data.set("payment.player", player.getUniqueId().toString()); storage.data.set("payment.amount-cents", cents); storage.data.set("payment.deposit-to-player", deposit);
        // The old stamp value is kept so that reconcile failed can undo the salary cooldown as
        // well as the budget.
        if (cooldown != null) { storage.data.set("payment.stamp", cooldown); storage.data.set("payment.previous-stamp", storage.data.getLong(cooldown)); storage.data.set(cooldown, System.currentTimeMillis()); }
        storage.data.set(budget, newBudget); save(); boolean moved;
        // cents / 100.0 converts to the economy's unit, for example 1250 gives 12.5; a thrown
        // exception leaves the payment record on disk and every later wallet call is refused until
        // reconcile.
        try { moved = VaultEconomy.transfer(player, cents / 100.0, deposit); } catch (RuntimeException e) { getLogger().log(Level.SEVERE, "Vault payment result unknown: /bcrp reconcile applied|failed", e); throw new CommandError("Результат операции неизвестен. Сообщите администрации."); }
        // A clean refusal means nothing moved, so restoring the snapshot and saving returns
        // storage to its exact earlier state.
        if (!moved) { storage.restore(before); save(); throw new CommandError("Экономика отклонила операцию."); }
        storage.data.set("payment", null); save();
    }
    /**
     * A payment section exists only between wallet's first save and its final one, or after a
     * Vault call that threw.
     */
    private boolean hasPendingPayment() { return storage.data.isConfigurationSection("payment"); }
    /**
     * With no further argument it only shows the balance; deposit is open to every member,
     * withdraw only to the leader.
     */
    private void budget(Player p, String path, int myRank, String[] argv) throws IOException {
        String key = path + ".budget"; long budget = storage.data.getLong(key);
        if (argv.length == 1) { reply(p, "Бюджет: " + money(budget)); return; }
        String op = argv[1].toLowerCase(Locale.ROOT); require(Set.of("deposit", "withdraw").contains(op), "/bcrp budget [deposit|withdraw <сумма>]");
        boolean withdraw = op.equals("withdraw"); require(!withdraw || myRank == 4, "Только лидер может снимать средства.");
        // The cap is 100,000,000,000 cents; comparing budget against the cap minus cents avoids
        // overflowing the sum, and amount already limits one entry to 99,999,999,999 cents.
        long cents = amount(arg(argv, 2, "Укажите сумму."), false); require(!withdraw || cents <= budget, "В бюджете недостаточно средств."); require(withdraw || budget <= 100_000_000_000L - cents, "Превышен лимит бюджета.");
        // withdraw is passed as deposit because a withdrawal from the budget pays money to the
        // player.
        wallet(p, cents, withdraw, key, withdraw ? budget - cents : budget + cents, null);
        reply(p, "Бюджет: " + money(storage.data.getLong(key)));
    }
    private void salary(Player player, String path, int myRank) throws IOException {
        require(player.hasPermission("bcrp.salary"), "Нет права bcrp.salary."); require(duty.contains(player.getUniqueId()), "Заступите на смену: /bcrp duty.");
        // The cooldown is at least one minute; the wait is rounded up to whole minutes, for
        // example 3,510,000 ms remaining gives (3,510,000 + 59,999) / 60,000 = 59.
        String personal = "players." + player.getUniqueId() + ".salary"; long last = storage.data.getLong(personal); long cooldown = 60_000L * Math.max(1, getConfig().getInt("salary.cooldown-minutes", 60)); long remaining = cooldown - (System.currentTimeMillis() - last); require(remaining <= 0, "До следующей зарплаты: " + ((remaining + 59_999) / 60_000) + " мин.");
        // Per-faction pay for the rank wins; only without it is salary.defaults.<rank> from config
        // parsed as a money amount, and a malformed default throws CommandError.
        long pay = storage.data.contains(path + ".pay." + myRank) ? storage.data.getLong(path + ".pay." + myRank) : amount(getConfig().getString("salary.defaults." + myRank, "0"), true); long budgetAmount = storage.data.getLong(path + ".budget"); require(pay > 0 && pay <= budgetAmount, "Зарплата отключена или в бюджете недостаточно средств.");
        // The personal stamp path is passed to wallet, which sets it to now only as part of the
        // recorded payment.
        wallet(player, pay, true, path + ".budget", budgetAmount - pay, personal); reply(player, "Выплачена зарплата: " + money(pay));
    }
    /**
     * current is the sender's spouse UUID string, or empty when unmarried.
     */
    private void marriage(Player p, String action, String[] argv) throws IOException {
        UUID me = p.getUniqueId(); String mine = "players." + me, current = str(mine + ".spouse");
        switch (action) {
            // Both sides must be unmarried when proposing, and marryaccept checks again, since
            // either may marry someone else in between.
            case "marry", "mary" -> { Player partner = online(argv, 1); require(!me.equals(partner.getUniqueId()), "Нельзя выбрать себя."); require(current.isEmpty() && str("players." + partner.getUniqueId() + ".spouse").isEmpty(), "Один из вас уже в браке."); ask("marriage", p, partner, null, p.getName() + " предлагает брак. /bcrp marryaccept или marrydecline"); }
            // After marrying, every marriage offer addressed to or sent by either spouse is
            // dropped, so stale proposals to or from them cannot be accepted later.
            case "marryaccept" -> { Request rq = request("marriage", p); String partnerPath = "players." + rq.from(); Player partner = Bukkit.getPlayer(rq.from()); require(partner != null && partner.hasPermission("bcrp.marriage"), "Автор предложения недоступен."); require(current.isEmpty() && str(partnerPath + ".spouse").isEmpty(), "Один из вас уже в браке."); storage.data.set(mine + ".spouse", rq.from().toString()); storage.data.set(partnerPath + ".spouse", me.toString()); familyEvent(me, rq.from(), "Брак"); save(); requests.entrySet().removeIf(e -> e.getKey().startsWith("marriage") && (e.getKey().equals("marriage" + me) || e.getKey().equals("marriage" + rq.from()) || e.getValue().from().equals(me) || e.getValue().from().equals(rq.from()))); reply(p, "Брак заключён с " + partner.getName() + "."); reply(partner, "Брак заключён с " + p.getName() + "."); }
            case "marrydecline" -> { Request rq = request("marriage", p); requests.remove("marriage" + me); tell(rq.from(), p.getName() + " отклонил предложение."); reply(p, "Предложение отклонено."); }
            // Both spouse fields are cleared and both histories get an entry before the single
            // save.
            case "divorce" -> { require(!current.isEmpty(), "Вы не состоите в браке."); require("confirm".equals(arg(argv, 1, "/bcrp divorce confirm")), "/bcrp divorce confirm"); UUID partner = UUID.fromString(current); storage.data.set(mine + ".spouse", null); storage.data.set("players." + partner + ".spouse", null); familyEvent(me, partner, "Развод"); save(); tell(partner, p.getName() + " оформил развод."); reply(p, "Развод оформлен."); }
            // History is stored newest first, so page 1 shows the latest eight events.
            case "history" -> page(p, storage.data.getStringList(mine + ".family-history"), argv, 1);
            default -> throw new CommandError("Неизвестная команда.");
        }
    }
    /**
     * Writes the same event into both players' histories, each naming the other.
     */
    private void familyEvent(UUID a, UUID b, String action) { addFamilyEntry(a, b, action); addFamilyEntry(b, a, action); }
    private void addFamilyEntry(UUID player, UUID other, String action) {
        String path = "players." + player + ".family-history"; List<String> list = storage.data.getStringList(path);
        // Entries are dated in UTC and prepended, so index 0 is always the newest.
        list.add(0, LocalDate.now(ZoneOffset.UTC) + " • " + action + " • " + playerName(other));
        // Keeps at most 100 entries by cutting everything past index 99, dropping the oldest.
        if (list.size() > 100) list.subList(100, list.size()).clear(); storage.data.set(path, list);
    }
    private void passport(Player player, String[] argv) throws IOException {
        // argv still starts with "passport", so argv[1] is the action and argv.length == 1 means a
        // bare /passport, which shows the player's own card.
        UUID me = player.getUniqueId(); String action = argv.length == 1 ? "show" : argv[1].toLowerCase(Locale.ROOT); String passport = "players." + me + ".passport";
        switch (action) {
            // The document id is created once and kept across later name changes.
            case "set" -> { String name = field(argv, 2, 48); if (str(passport + ".id").isEmpty()) storage.data.set(passport + ".id", UUID.randomUUID().toString()); storage.data.set(passport + ".name", name); save(); reply(player, "Паспорт записан."); }
            // show with a name behaves like give; without one it opens the player's own card, and
            // passportCard refuses if no passport has been issued.
            case "show" -> { if (argv.length > 2) sharePassport(player, passportTarget(argv)); else passportMenu.open(player, passportCard(player)); }
            case "give" -> sharePassport(player, passportTarget(argv));
            case "privacy" -> { String state = arg(argv, 2, "/passport privacy on|off"); require(Set.of("on", "off").contains(state), "/passport privacy on|off"); boolean block = state.equals("on"); storage.data.set(passport + ".block-shares", block); save(); reply(player, block ? "Входящие паспорта отключены." : "Входящие паспорта разрешены."); }
            // The sender offers to become the target's parent; the checks run now and again on
            // accept, because the family tree can change meanwhile.
            case "adopt" -> { Player target = passportTarget(argv); checkAdoption(me, target.getUniqueId()); require(target.hasPermission("bcrp.passport"), "Игроку недоступны паспорта."); ask("adoption", player, target, null, player.getName() + " предлагает указать его как RP-родителя. /passport accept или /passport decline"); }
            // On accept the proposer is appended to the accepter's parents list, and children are
            // never stored: childrenOf derives them by scanning parents.
            case "accept" -> { Request request = request("adoption", player); Player parent = Bukkit.getPlayer(request.from()); require(parent != null && parent.hasPermission("bcrp.passport"), "Автор предложения недоступен."); checkAdoption(request.from(), me); List<String> parents = new ArrayList<>(storage.data.getStringList("players." + me + ".parents")); parents.add(request.from().toString()); storage.data.set("players." + me + ".parents", parents); addFamilyEntry(me, request.from(), "Добавлен родитель"); addFamilyEntry(request.from(), me, "Добавлен ребёнок"); save(); requests.remove("adoption" + me); reply(player, "Родство внесено в паспорт."); tell(request.from(), "Родство внесено в паспорт."); }
            case "decline" -> { Request request = request("adoption", player); requests.remove("adoption" + me); tell(request.from(), player.getName() + " отклонил предложение о родстве."); reply(player, "Предложение отклонено."); }
            case "unlink" -> unlinkFamily(player, argv);
            default -> reply(player, "/passport set <RP-имя> | show | give <ник> | privacy on|off | adopt <ник> | accept | decline | unlink <ник> confirm");
        }
    }
    /**
     * Takes the player name from argv[2] and strips one pair of surrounding quotes, so "Bob"
     * matches Bob; the player must be online with that exact name.
     */
    private static Player passportTarget(String[] argv) {
        String name = arg(argv, 2, "Укажите ник игрока."); if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) name = name.substring(1, name.length() - 1); Player player = Bukkit.getPlayerExact(name); require(player != null, "Игрок должен быть онлайн."); return player;
    }
    private PassportMenu.Card passportCard(Player player) {
        // Fails unless a passport id exists, which only passport set creates.
        UUID id = player.getUniqueId(); String p = "players." + id; String docId = str(p + ".passport.id"); require(!docId.isEmpty(), "Оформите паспорт: /passport set <RP-имя>.");
        String spouse = str(p + ".spouse"), faction = memberGroup(FACTIONS, id), clan = memberGroup(CLANS, id);
        // Missing fields show as a dash; names come from playerName, which falls back to the UUID
        // text for unknown players.
        return new PassportMenu.Card(str(p + ".passport.name"), player.getName(), docId, faction == null ? "—" : str(faction + ".name"), clan == null ? "—" : str(clan + ".name"), spouse.isEmpty() ? "—" : playerName(UUID.fromString(spouse)), familyNames(parentsOf(id)), familyNames(childrenOf(id)), List.copyOf(storage.data.getStringList(p + ".family-history")));
    }
    private void sharePassport(Player sender, Player target) {
        // A CRAFTING view is what Bukkit reports when a player has no container open, so the card
        // is never forced over another menu.
        UUID recipient = target.getUniqueId(), senderId = sender.getUniqueId(); require(!senderId.equals(recipient), "Чтобы открыть свой паспорт: /passport show."); require(target.hasPermission("bcrp.passport") && !storage.data.getBoolean("players." + recipient + ".passport.block-shares"), "Игрок отключил получение паспортов."); require(target.getOpenInventory().getType() == InventoryType.CRAFTING, "Игрок сейчас занят в другом меню.");
        // passport.share-distance is clamped to 0–256 and 0 disables the check; otherwise both
        // players must share a world and squared distances are compared, for example range 10
        // allows up to 100.
        int range = Math.max(0, Math.min(256, getConfig().getInt("passport.share-distance", 0))); require(range == 0 || sender.getWorld().equals(target.getWorld()) && sender.getLocation().distanceSquared(target.getLocation()) <= range * range, "Игрок слишком далеко.");
        // Both sender and recipient must be off cooldown, so one player can neither spam shares
        // nor be spammed by several others.
        long now = System.currentTimeMillis(); require(passportCooldown.getOrDefault(senderId, 0L) <= now && passportCooldown.getOrDefault(recipient, 0L) <= now, "Подождите перед следующим показом паспорта.");
        // The cooldown, passport.share-cooldown-seconds clamped to 0–300, is set for both players
        // only after the card has been built and opened.
        passportMenu.open(target, passportCard(sender)); long restMs = 1000L * Math.max(0, Math.min(300, getConfig().getInt("passport.share-cooldown-seconds", 10))); passportCooldown.put(senderId, now + restMs); passportCooldown.put(recipient, now + restMs);
        reply(sender, "Паспорт показан игроку " + target.getName() + "."); reply(target, sender.getName() + " показал вам паспорт.");
    }
    /**
     * Parent entries are UUID strings; a malformed entry makes UUID.fromString throw.
     */
    private List<UUID> parentsOf(UUID child) { return storage.data.getStringList("players." + child + ".parents").stream().map(UUID::fromString).toList(); }
    /**
     * Scans every player record, so the cost grows with the number of players stored.
     */
    private List<UUID> childrenOf(UUID parent) { return keys("players").stream().map(UUID::fromString).filter(id -> parentsOf(id).contains(parent)).toList(); }
    private List<String> familyNames(List<UUID> ids) { return ids.stream().map(this::playerName).sorted(String.CASE_INSENSITIVE_ORDER).toList(); }
    /**
     * Walks breadth-first up from the proposed parent through all its ancestors; if the child is
     * among them the link would close a loop, and the seen set keeps shared ancestors from being
     * walked twice.
     */
    private void checkAdoption(UUID parent, UUID child) { require(!parent.equals(child), "Нельзя выбрать себя."); List<UUID> existing = parentsOf(child); require(!existing.contains(parent), "Это родство уже записано."); require(existing.size() < 2, "У игрока уже есть два RP-родителя."); Deque<UUID> queue = new ArrayDeque<>(); Set<UUID> seen = new HashSet<>(); queue.add(parent); while (!queue.isEmpty()) { UUID id = queue.removeFirst(); require(!id.equals(child), "Это создало бы цикл в родословной."); if (seen.add(id)) queue.addAll(parentsOf(id)); } }
    private void unlinkFamily(Player player, String[] argv) throws IOException {
        // Quotes are removed anywhere in the name, and the trailing confirm is required before
        // anything changes.
        String name = arg(argv, 2, "/passport unlink <ник> confirm").replace("\"", ""); require("confirm".equals(arg(argv, 3, "/passport unlink <ник> confirm")), "/passport unlink <ник> confirm");
        // Only the player's own parents and children are searched, matched by name ignoring case
        // or by UUID text.
        UUID playerId = player.getUniqueId(); List<UUID> related = new ArrayList<>(parentsOf(playerId)); related.addAll(childrenOf(playerId)); UUID other = related.stream().filter(id -> name.equalsIgnoreCase(playerName(id)) || name.equalsIgnoreCase(id.toString())).findFirst().orElseThrow(() -> new CommandError("Родственник не найден."));
        // The link is always removed from the child's parents list; an emptied list is deleted
        // rather than stored empty.
        boolean otherIsParent = parentsOf(playerId).contains(other); UUID child = otherIsParent ? playerId : other, parent = otherIsParent ? other : playerId; List<String> parents = new ArrayList<>(storage.data.getStringList("players." + child + ".parents")); parents.remove(parent.toString()); storage.data.set("players." + child + ".parents", parents.isEmpty() ? null : parents); addFamilyEntry(child, parent, "Удалён родитель"); addFamilyEntry(parent, child, "Удалён ребёнок"); save(); reply(player, "Родство удалено."); tell(other, "Родство с " + player.getName() + " удалено.");
    }
    /**
     * A new offer replaces an expired one but never a live one; the lifetime is request-seconds
     * clamped to 10–900, for example 120 gives 120,000 ms.
     */
    private void ask(String prefix, Player from, Player to, UUID group, String message) { String key = prefix + to.getUniqueId(); long now = System.currentTimeMillis(); Request active = requests.get(key); require(active == null || active.expires() < now, "У игрока уже есть активный запрос."); long ttl = 1000L * Math.max(10, Math.min(900, getConfig().getInt("request-seconds", 120))); requests.put(key, new Request(from.getUniqueId(), group, now + ttl)); reply(to, message); reply(from, "Запрос отправлен игроку " + to.getName() + "."); }
    /**
     * Expiry is checked here as well, because the timer only prunes once a minute.
     */
    private Request request(String prefix, Player player) { Request request = requests.get(prefix + player.getUniqueId()); require(request != null && request.expires() >= System.currentTimeMillis(), "Нет активного запроса."); return request; }
    /**
     * Returns the first group whose members section gives this player a non-zero rank; a missing
     * entry reads as 0.
     */
    private String memberGroup(String kind, UUID id) { for (String group : keys(kind)) { String path = kind + "." + group; if (rank(path, id) > 0) return path; } return null; }
    /**
     * Names are matched ignoring case, which is how create and rename keep them unique.
     */
    private String findGroup(String kind, String name) { for (String group : keys(kind)) { String path = kind + "." + group; if (name.equalsIgnoreCase(str(path + ".name"))) return path; } return null; }
    /**
     * The stored media flag, even false, overrides the media.factions list; without it the
     * faction's name is matched against that list ignoring case.
     */
    private boolean isMedia(String path) { if (storage.data.contains(path + ".media")) return storage.data.getBoolean(path + ".media"); String name = str(path + ".name"); return getConfig().getStringList("media.factions").stream().anyMatch(name::equalsIgnoreCase); }
    private int rank(String path, UUID id) { return storage.data.getInt(path + ".members." + id); }
    /**
     * Clans have only two labels; factions use the group's own name for the rank, then ranks.<n>
     * from config, then "Ранг" plus the number.
     */
    private String rankName(String path, int value) { if (path.startsWith(CLANS + ".")) return value == 4 ? "Лидер клана" : "Участник"; return storage.data.getString(path + ".ranks." + value, getConfig().getString("ranks." + value, "Ранг " + value)); }
    /**
     * Matches members only, not online players, so an offline member can still be kicked or
     * promoted by name or UUID.
     */
    private UUID groupMember(String path, String name) { return keys(path + ".members").stream().map(UUID::fromString).filter(id -> name.equalsIgnoreCase(playerName(id)) || name.equalsIgnoreCase(id.toString())).findFirst().orElseThrow(() -> new CommandError("Участник не найден.")); }
    /**
     * getOfflinePlayer returns no name for a player the server has never seen; the UUID text is
     * used instead.
     */
    private String playerName(UUID id) { String name = Bukkit.getOfflinePlayer(id).getName(); return name == null ? id.toString() : name; }
    /**
     * An unknown or missing colour name falls back to AQUA, so tags always render.
     */
    private String tag(String path) { ChatColor color; try { color = ChatColor.valueOf(storage.data.getString(path + ".color", "AQUA")); } catch (IllegalArgumentException e) { color = ChatColor.AQUA; } return color + "[" + str(path + ".name") + "]" + ChatColor.RESET; }
    /**
     * Every write path calls this, keeping both tag maps in step with what has been committed.
     */
    private void save() throws IOException { storage.commit(); publishTags(); }
    /**
     * Returns direct child keys only, and an empty set when the section is absent.
     */
    private Set<String> keys(String sectionPath) { ConfigurationSection section = storage.data.getConfigurationSection(sectionPath); return section == null ? Set.of() : section.getKeys(false); }
    /**
     * Missing strings read as empty, which the code uses throughout as "not set".
     */
    private String str(String path) { return storage.data.getString(path, ""); }
    private static Player online(String[] argv, int index) { Player player = Bukkit.getPlayerExact(arg(argv, index, "Укажите ник игрока.")); require(player != null, "Игрок должен быть онлайн."); return player; }
    private static String arg(String[] argv, int index, String error) { require(argv.length > index, error); return argv[index]; }
    /**
     * Joins every word from index onward, strips the result and rejects empty or overlong text,
     * the section sign (U+00A7) and any control character.
     */
    private static String field(String[] argv, int index, int maxLength) { arg(argv, index, "Укажите текст."); String value = String.join(" ", Arrays.copyOfRange(argv, index, argv.length)).strip(); require(!value.isEmpty() && value.length() <= maxLength && value.indexOf('\u00A7') < 0 && value.codePoints().noneMatch(Character::isISOControl), "Допустим текст длиной 1–" + maxLength + " символов."); return value; }
    /**
     * Allows up to 34 raw characters so that a quoted 32-character name still fits once the quotes
     * are removed; the regex then accepts letters, digits, spaces, underscores and hyphens, 2–32
     * long.
     */
    private static String name(String[] argv, int index) { String value = field(argv, index, 34); if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) value = value.substring(1, value.length() - 1).strip(); require(value.matches("[\\p{L}\\p{N} _-]{2,32}"), "Название должно содержать 2–32 буквы, цифры, пробелы, _ или -."); return value; }
    /**
     * Non-numeric and out-of-range input raise the same error.
     */
    private static int number(String raw, int min, int max) { try { int value = Integer.parseInt(raw); if (value >= min && value <= max) return value; } catch (NumberFormatException ignored) {} throw new CommandError("Введите число от " + min + " до " + max + "."); }
    /**
     * Accepts up to nine whole digits and up to two decimals after a dot or comma, for example
     * "12,5" becomes 12.5 and then 1250 cents.
     */
    private static long amount(String raw, boolean allowZero) { require(raw.matches("[0-9]{1,9}([.,][0-9]{1,2})?"), "Укажите сумму с точностью до двух знаков."); long cents = new BigDecimal(raw.replace(',', '.')).movePointRight(2).longValueExact(); require(allowZero || cents > 0, "Сумма должна быть больше нуля."); return cents; }
    /**
     * Renders cents with two decimals, for example 1250 gives "12.50".
     */
    private static String money(long cents) { return BigDecimal.valueOf(cents, 2).toPlainString(); }
    private static void reply(CommandSender sender, String message) { sender.sendMessage(ChatColor.DARK_AQUA + "[BcRP] " + ChatColor.RESET + message); }
    /**
     * Offline players are skipped without error.
     */
    private static void tell(UUID id, String message) { Player player = Bukkit.getPlayer(id); if (player != null) reply(player, message); }
    /**
     * Eight lines per page: 17 entries give (17 + 7) / 8 = 3 pages, and page 2 skips 8 and shows
     * entries 9–16; a page number beyond the last is rejected by number.
     */
    private static void page(Player player, List<String> values, String[] argv, int pageIndex) { int pages = Math.max(1, (values.size() + 7) / 8); int current = argv.length <= pageIndex ? 1 : number(argv[pageIndex], 1, pages); reply(player, values.isEmpty() ? "Список пуст." : "Страница " + current + "/" + pages); values.stream().skip(8L * (current - 1)).limit(8).forEach(player::sendMessage); }
    private static void help(CommandSender sender, boolean clan) {
        if (clan) { reply(sender, "/bcrp clan create|rename <название>, color <цвет>, delete confirm"); reply(sender, "/bcrp clan invite <игрок>, accept, decline, kick <игрок>, leave, transfer <игрок> confirm"); reply(sender, "/bcrp clan list, info, members, chat <сообщение>"); return; }
        reply(sender, "/bcrp create|rename <название>, color <цвет>, delete confirm, list, info, members"); reply(sender, "/bcrp invite <игрок>, accept, decline, kick <игрок>, leave, chat <сообщение>"); reply(sender, "/bcrp increase|decrease <игрок>, rank <игрок> <1–3>, rankname <1–4> <имя>, transfer <игрок> confirm"); reply(sender, "/bcrp budget [deposit|withdraw <сумма>], setpay <ранг> <сумма>, duty, salary"); reply(sender, "/bcrp media on|off <фракция>, announce <текст>, clan help, passport set|show"); reply(sender, "/bcrp marry <игрок>, marryaccept, marrydecline, divorce confirm, history");
    }
    /**
     * Suggestions are filtered by the typed prefix ignoring case and sorted; the sender must hold
     * bcrp.use, and passport arguments are routed to passportSuggestions.
     */
    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] raw) {
        if (!sender.hasPermission("bcrp.use")) return List.of();
        if (command.getName().equalsIgnoreCase("passport")) return passportSuggestions(sender, raw);
        // /bcrp passport ... drops the leading word so the suggestions match those of /passport.
        if (raw.length > 1 && raw[0].equalsIgnoreCase("passport")) return passportSuggestions(sender, Arrays.copyOfRange(raw, 1, raw.length));
        Collection<String> values = List.of(); if (raw.length == 1) values = List.of(COMMANDS);
        else if (raw.length == 2 && raw[0].equalsIgnoreCase("clan")) values = CLAN_COMMANDS;
        else if (raw.length == 2 && Set.of("invite", "marry", "mary", "kick", "increase", "decrease", "transfer", "rank").contains(raw[0].toLowerCase(Locale.ROOT)) || raw.length == 3 && raw[0].equalsIgnoreCase("clan") && Set.of("invite", "kick", "transfer").contains(raw[1].toLowerCase(Locale.ROOT))) values = Bukkit.getOnlinePlayers().stream().map(Player::getName).toList();
        else if (raw.length == 2 && raw[0].equalsIgnoreCase("budget")) values = List.of("deposit", "withdraw");
        // An empty last argument matches everything, so all candidates are offered.
        String current = raw[raw.length - 1].toLowerCase(Locale.ROOT); return values.stream().filter(value -> value.toLowerCase(Locale.ROOT).startsWith(current)).sorted().toList();
    }
    private List<String> passportSuggestions(CommandSender sender, String[] raw) {
        // An empty argument array gets no suggestions, which also keeps the final index lookup
        // from failing.
        if (!sender.hasPermission("bcrp.passport") || raw.length == 0) return List.of(); Collection<String> values = List.of();
        if (raw.length == 1) values = List.of("set", "show", "give", "privacy", "adopt", "accept", "decline", "unlink");
        else if (raw.length == 2 && raw[0].equalsIgnoreCase("privacy")) values = List.of("on", "off"); else if (raw.length == 2 && Set.of("show", "give", "adopt", "unlink").contains(raw[0].toLowerCase(Locale.ROOT))) values = Bukkit.getOnlinePlayers().stream().map(Player::getName).toList();
        // Filtering and sorting work the same way as in onTabComplete.
        String current = raw[raw.length - 1].toLowerCase(Locale.ROOT); return values.stream().filter(value -> value.toLowerCase(Locale.ROOT).startsWith(current)).sorted().toList();
    }
    /**
     * Each failed check throws and stops the command at once; onCommand turns the message into a
     * red reply.
     */
    private static void require(boolean condition, String message) { if (!condition) throw new CommandError(message); }
    /**
     * Unchecked, so checks can fail inside lambdas and stream code without throws clauses.
     */
    private static final class CommandError extends RuntimeException { CommandError(String message) { super(message); } }
}
