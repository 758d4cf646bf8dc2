/*
 * One test for each job of BcRP, run through target/BcRP.jar as the stand-in server loads it:
 * players join and type commands, and each test reads what they were told and what data.yml holds.
 */
package org.zensario;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test gets a fresh temporary folder and runs after start, so alice leads Police and bob is a
 * rank-1 member before its first line; output is read back as text with colour codes shown as &x,
 * and only the parts checked by has are asserted, never their order unless indexOf says so.
 */
class BcRPIT {
    /**
     * JUnit hands each test its own empty directory, so plugins/BcRP holds no config.yml or
     * data.yml until the plugin first starts in it.
     */
    @TempDir Path folder;
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    /**
     * seen is the length of console output already returned by run; it only grows, and restart
     * keeps the same console buffer, so it stays valid across restarts.
     */
    private Server server; private int seen;

    /** alice leads the faction Police, bob is a member at rank 1. */
    @BeforeEach void start() throws Exception { restart(); run("join alice", "join bob", "alice /bcrp create Police", "alice /bcrp invite bob", "bob /bcrp accept"); }
    /**
     * Copying again with REPLACE_EXISTING lets a test restart more than once; the new Server
     * reuses the folder, so config.yml and data.yml carry over. target/BcRP.jar must already be
     * built, or the copy throws.
     */
    private void restart() throws Exception { Files.copy(Path.of("target/BcRP.jar"), Files.createDirectories(folder.resolve("plugins")).resolve("BcRP.jar"), StandardCopyOption.REPLACE_EXISTING); server = new Server(folder.toFile(), new PrintStream(console, true, UTF_8)); }
    /** Runs console lines and returns what they printed. */
    private String run(String... lines) { for (String line : lines) server.handle(line); String all = console.toString(UTF_8), printed = all.substring(seen); seen = all.length(); return printed; }
    /**
     * Each part is a plain substring check; the failure message is built only when a check fails
     * and shows everything that was printed.
     */
    private static void has(String printed, String... parts) { for (String part : parts) assertTrue(printed.contains(part), () -> "missing «" + part + "» in:\n" + printed); }
    /**
     * Paths are inside the plugin's data folder, plugins/BcRP.
     */
    private Path file(String name) { return folder.resolve("plugins/BcRP/" + name); }
    /**
     * Reads data.yml as the plugin last committed it; this throws if nothing has been written yet.
     */
    private String data() throws Exception { return Files.readString(file("data.yml")); }
    /**
     * A plain text replace: if from is not in the file, nothing changes and only the test's later
     * assertion shows it.
     */
    private void edit(String name, String from, String to) throws Exception { Files.writeString(file(name), Files.readString(file(name)).replace(from, to)); }
    /**
     * Only online players are found, by name ignoring case; an offline name gives null and this
     * throws.
     */
    private static UUID id(String name) { return Bukkit.getPlayerExact(name).getUniqueId(); }
    /** The tag methods as another plugin calls them, colour codes as &x. */
    private static String call(String method, UUID id) throws Exception { Object plugin = Bukkit.getPluginManager().getPlugin("BcRP"); return plugin.getClass().getMethod(method, UUID.class).invoke(plugin, id).toString().replace('\u00A7', '&'); }

    /**
     * An unclosed flow sequence makes data.yml invalid YAML, so loading it on restart throws and
     * the plugin is disabled instead of starting with empty data.
     */
    @Test void startWritesConfigAndRefusesBrokenData() throws Exception {
        assertTrue(Files.exists(file("config.yml"))); assertTrue(Bukkit.getPluginManager().isPluginEnabled("BcRP"));
        Files.writeString(file("data.yml"), "factions: ["); restart();
        has(run("join alice", "alice /bcrp help"), "SEVERE: Cannot load BcRP data", "Disabling BcRP", "BcRP is disabled"); assertFalse(Bukkit.getPluginManager().isPluginEnabled("BcRP"));
    }
    /**
     * A bare /bcrp prints the same help as /bcrp help, and the console can run the command too;
     * its replies are tagged [CONSOLE].
     */
    @Test void help() {
        has(run("alice /bcrp"), "/bcrp create|rename <название>", "/bcrp marry <игрок>");
        has(run("/bcrp help", "alice /bcrp clan help"), "[CONSOLE] &3[BcRP] &r/bcrp create", "/bcrp clan create|rename <название>", "/bcrp clan list, info, members");
    }
    @Test void dataLastsAndAFailedWriteReloadsIt() throws Exception {
        run("alice /passport set Алиса", "alice /bcrp clan create Wolves", "alice /bcrp marry bob", "bob /bcrp marryaccept"); restart(); run("join alice");
        has(run("alice /bcrp info", "alice /bcrp clan info", "alice /passport show"), "[Police]&r • 2 участн.", "[Wolves]&r • 1 участн.", "RP-имя: Алиса", "Супруг(а): bob");
        // A directory in the place of data.yml.tmp makes writing the temporary file fail, so the
        // rename below must report the error, leave data.yml byte for byte as it was and roll the
        // in-memory data back to Police.
        String before = data(); Files.createDirectory(file("data.yml.tmp"));
        has(run("alice /bcrp rename Sheriff"), "&cОшибка сохранения", "Failed to write BcRP data");
        assertEquals(before, data()); has(run("alice /bcrp info"), "[Police]");
    }
    /**
     * identityTag joins the faction and clan tags and factionTag gives only the faction's; with
     * include-clan off the two match, and a UUID with no faction gets an empty string.
     */
    @Test void tagsFollowSavesAndReload() throws Exception {
        run("alice /bcrp clan create Wolves");
        assertEquals("&b[Police]&r &b[Wolves]&r", call("identityTag", id("alice")));
        run("alice /bcrp color red"); assertEquals("&c[Police]&r", call("factionTag", id("alice")));
        edit("config.yml", "include-clan: true", "include-clan: false"); run("/bcrp reload");
        assertEquals(call("factionTag", id("alice")), call("identityTag", id("alice"))); assertEquals("", call("factionTag", UUID.randomUUID()));
    }
    /**
     * "P" is one character short of the 2–32 range, "POLICE" clashes with Police ignoring case,
     * and alice already belongs to a faction; a quoted name with a space counts as one argument.
     */
    @Test void createChecksNameRulesAndMembership() {
        run("join carol");
        has(run("carol /bcrp create P", "carol /bcrp create POLICE", "alice /bcrp create Army"), "&cНазвание должно содержать 2–32", "&cНазвание уже занято.", "&cСначала покиньте");
        has(run("carol /bcrp create \"New York\""), "Создана группа &b[New York]&r");
    }
    /**
     * A leader may rename to the same name in another case, since the only clash is with the
     * faction itself.
     */
    @Test void renameIsForTheLeader() {
        has(run("bob /bcrp rename Army"), "&cКоманда доступна лидеру.");
        has(run("alice /bcrp rename police", "alice /bcrp info"), "Изменения сохранены.", "[police]");
    }
    /**
     * pink is no colour at all, while bold is a ChatColor but not a colour, and each gets its own
     * message; gold is stored and shown as &6.
     */
    @Test void colorTakesOnlyColours() {
        has(run("alice /bcrp color pink", "alice /bcrp color bold"), "&cНеизвестный цвет.", "&cУкажите цвет, например AQUA");
        has(run("alice /bcrp color gold", "alice /bcrp info"), "&6[Police]");
    }
    /**
     * Five units in the budget block deletion even with confirm; once they are withdrawn, delete
     * goes through, bob is left without a faction and Police is gone from data.yml.
     */
    @Test void deleteWaitsForAnEmptyBudget() throws Exception {
        run("money alice 10", "alice /bcrp budget deposit 5");
        has(run("alice /bcrp delete", "alice /bcrp delete confirm"), "&cДля удаления укажите delete confirm.", "&cСначала снимите остаток");
        has(run("alice /bcrp budget withdraw 5", "alice /bcrp delete confirm", "bob /bcrp info"), "Группа удалена.", "&cВы не состоите в этой группе.");
        assertFalse(data().contains("Police"));
    }
    /**
     * Eight more factions, GroupB to GroupI, plus Police make nine; sorted by name, the eight
     * groups fill page 1 and Police falls alone on page 2, so page 3 is out of range.
     */
    @Test void listIsSortedEightAPage() {
        for (String name : "b c d e f g h i".split(" ")) run("join " + name, name + " /bcrp create Group" + name.toUpperCase());
        String first = run("alice /bcrp list"); has(first, "Страница 1/2", "[GroupB]"); assertTrue(first.indexOf("GroupB") < first.indexOf("GroupI")); assertFalse(first.contains("Police"));
        has(run("alice /bcrp list 2"), "Страница 2/2", "[Police]"); has(run("alice /bcrp list 3"), "&cВведите число от 1 до 2.");
    }
    /**
     * The config's media list matches faction names ignoring case, so "police" marks Police as
     * media after a reload.
     */
    @Test void infoShowsRankAndTheMediaMarkFromConfig() throws Exception {
        has(run("bob /bcrp info"), "&b[Police]&r • 2 участн. • ваш ранг: Ранг 1");
        edit("config.yml", "factions: []", "factions: [police]"); run("/bcrp reload");
        has(run("bob /bcrp info"), "ваш ранг: Ранг 1 • СМИ");
    }
    /**
     * Members are listed by rank from highest down: alice at 4, carol at 2, bob at 1.
     */
    @Test void membersAreSortedByRankThenName() {
        run("join carol", "alice /bcrp invite carol", "carol /bcrp accept", "alice /bcrp rank carol 2");
        String members = run("bob /bcrp members"); assertTrue(members.indexOf("alice — Ранг 4") < members.indexOf("carol — Ранг 2") && members.indexOf("carol") < members.indexOf("bob — Ранг 1"), members);
    }
    @Test void invitesAreAcceptedDeclinedOrExpire() throws Exception {
        run("join carol", "join dave");
        has(run("alice /bcrp invite bob", "bob /bcrp invite carol"), "&cИгрок уже входит в группу.", "&cКоманда доступна лидеру.");
        has(run("alice /bcrp invite carol", "alice /bcrp invite carol", "carol /bcrp decline", "carol /bcrp accept"), "Запрос отправлен игроку carol.", "&cУ игрока уже есть активный", "carol отклонил приглашение.", "&cНет активного запроса.");
        // With a ten-second request lifetime, waiting 10.5 seconds lets dave's invitation lapse
        // before he accepts.
        edit("config.yml", "request-seconds: 120", "request-seconds: 10"); run("/bcrp reload", "alice /bcrp invite dave", "wait 10.5");
        has(run("dave /bcrp accept"), "&cНет активного запроса.");
    }
    /**
     * A leader cannot leave; bob leaves while on duty, and after rejoining, salary asks him to
     * start a shift, so leaving ended it.
     */
    @Test void leaveIsNotForTheLeaderAndEndsTheShift() {
        has(run("alice /bcrp leave", "bob /bcrp duty", "bob /bcrp leave"), "&cПередайте лидерство", "Вы вышли из группы.");
        has(run("alice /bcrp invite bob", "bob /bcrp accept", "bob /bcrp salary"), "&cЗаступите на смену");
    }
    /**
     * After the restart only alice is online, so bob is found by name and carol by UUID; kicking
     * herself is refused, and the three members drop to one.
     */
    @Test void kickFindsOfflineMembersByNameOrUuid() throws Exception {
        run("join carol", "alice /bcrp invite carol", "carol /bcrp accept"); UUID carol = id("carol"); run("quit bob", "quit carol"); restart(); run("join alice");
        has(run("alice /bcrp kick bob", "alice /bcrp kick " + carol, "alice /bcrp kick alice", "alice /bcrp kick nobody"), "Изменения сохранены.", "&cВыберите другого участника.", "&cУчастник не найден.");
        has(run("alice /bcrp info"), "• 1 участн.");
    }
    /**
     * bob starts at rank 1, so decrease goes below the floor and 4 is the leader's rank; at 3
     * increase is refused, then decrease leaves him at 2.
     */
    @Test void ranksStayBetweenOneAndThree() {
        has(run("alice /bcrp decrease bob", "alice /bcrp rank bob 4"), "&cДопустимы ранги 1–3", "&cВведите число от 1 до 3.");
        has(run("alice /bcrp rank bob 3", "alice /bcrp increase bob", "alice /bcrp decrease bob", "bob /bcrp info"), "Ваш статус", "&cДопустимы ранги 1–3", "ваш ранг: Ранг 2");
    }
    /**
     * Without confirm nothing moves; with it bob becomes rank 4 and alice drops to 3, while a clan
     * leader who hands over becomes a plain member.
     */
    @Test void transferNeedsConfirmAndDropsTheOldLeader() {
        has(run("alice /bcrp transfer bob"), "&cИспользуйте transfer");
        has(run("alice /bcrp transfer bob confirm", "alice /bcrp info", "bob /bcrp info"), "ваш ранг: Ранг 3", "ваш ранг: Ранг 4");
        run("alice /bcrp clan create Wolves", "alice /bcrp clan invite bob", "bob /bcrp clan accept", "alice /bcrp clan transfer bob confirm");
        has(run("alice /bcrp clan info"), "ваш ранг: Участник");
    }
    /**
     * Rank numbers here run 1–4, the leader's rank included, so 5 is refused; a renamed rank
     * replaces "Ранг 1" in the member list.
     */
    @Test void ranknameNamesARankOfThisFaction() {
        has(run("alice /bcrp rankname 1 Кадет", "alice /bcrp rankname 5 Бог", "alice /bcrp members"), "bob — Кадет", "&cВведите число от 1 до 4.");
    }
    /**
     * carol is online but not a member, so she gets nothing; 201 characters is one over the 200
     * limit.
     */
    @Test void chatReachesOnlineMembersOnly() {
        run("join carol"); String chat = run("bob /bcrp chat привет всем");
        has(chat, "[alice] &3[BcRP] &r&b[Police]&r bob: привет всем", "[bob] &3[BcRP] &r&b[Police]&r bob: привет"); assertFalse(chat.contains("[carol]"));
        has(run("bob /bcrp chat " + "x".repeat(201)), "&cДопустим текст длиной 1–200");
    }
    @Test void dutyTogglesAndQuittingEndsIt() {
        has(run("bob /bcrp duty", "bob /bcrp duty"), "Вы заступили на смену.", "Смена завершена.");
        has(run("bob /bcrp duty", "quit bob", "join bob", "bob /bcrp salary"), "&cЗаступите на смену");
    }
    /**
     * bob deposits 40 of his 100 into the budget; the rejected lines below leave data.yml exactly
     * as it was.
     */
    @Test void budgetMovesMoneyThroughVault() throws Exception {
        run("money bob 100");
        has(run("bob /bcrp budget deposit 40", "balance bob", "bob /bcrp budget"), "Бюджет: 40.00", "bob balance: 60.00");
        String before = data();
        // 60,01 is more than bob's remaining 60, so the economy refuses the withdrawal from him;
        // 41 exceeds the budget of 40; 0 is not positive; 1.234 has three decimals.
        has(run("bob /bcrp budget deposit 60,01", "bob /bcrp budget withdraw 1", "alice /bcrp budget withdraw 41", "bob /bcrp budget deposit 0", "bob /bcrp budget deposit 1.234"), "&cЭкономика отклонила операцию.", "&cТолько лидер", "&cВ бюджете недостаточно", "&cСумма должна быть больше", "&cУкажите сумму с точностью");
        assertEquals(before, data());
        // A comma works as the decimal point: 12,5 leaves 40 − 12.5 = 27.50 in the budget and pays
        // alice 12.50.
        has(run("alice /bcrp budget withdraw 12,5", "balance alice"), "Бюджет: 27.50", "alice balance: 12.50");
    }
    @Test void setpayStoresPayInCents() throws Exception {
        has(run("alice /bcrp setpay 2 12,5", "bob /bcrp setpay 1 5"), "Изменения сохранены.", "&cКоманда доступна лидеру.");
        // 12,5 is stored as 1250 cents under the rank key '2', nested under pay in data.yml.
        assertTrue(data().contains("pay:\n      '2': 1250"), data());
    }
    /**
     * The default pay for rank 1 is 0, which turns salary off; at 3 bob is paid once and the
     * second call hits the 60-minute cooldown; alice's rank-4 pay of 5 then leaves 20 − 3 − 5 =
     * 12.
     */
    @Test void salaryPaysTheRankOnceACooldown() throws Exception {
        run("money alice 20", "alice /bcrp budget deposit 20", "bob /bcrp duty");
        has(run("bob /bcrp salary"), "&cЗарплата отключена");
        edit("config.yml", "1: 0", "1: 3"); run("/bcrp reload");
        has(run("bob /bcrp salary", "balance bob", "bob /bcrp salary"), "Выплачена зарплата: 3.00", "bob balance: 3.00", "&cДо следующей зарплаты: 60 мин.");
        run("alice /bcrp setpay 4 5", "alice /bcrp duty"); has(run("alice /bcrp salary", "alice /bcrp budget"), "Выплачена зарплата: 5.00", "Бюджет: 12.00");
    }
    /**
     * Only a player with bcrp.admin (alice after op) can set media status; the faction name
     * matches ignoring case, and an unknown name is refused.
     */
    @Test void mediaIsSetByAnAdmin() {
        has(run("alice /bcrp media on Police"), "&cНет права bcrp.admin.");
        has(run("op alice", "alice /bcrp media on police", "bob /bcrp info", "alice /bcrp media off Police", "bob /bcrp info", "alice /bcrp media on Army"), "Статус СМИ обновлён для &b[Police]", "• СМИ", "&cФракция не найдена.");
    }
    /**
     * A media announcement reaches every online player, non-member carol included, and the
     * console; a second one right after is held by the cooldown.
     */
    @Test void announceIsForMediaWithACooldown() {
        has(run("bob /bcrp announce Новости"), "&cОбъявления доступны");
        run("join carol", "op alice", "alice /bcrp media on Police");
        has(run("bob /bcrp announce Новости дня", "bob /bcrp announce Ещё"), "[carol] &6[СМИ] &b[Police]&r bob: Новости дня", "[CONSOLE] &6[СМИ]", "&cПодождите перед следующим объявлением");
    }
    /**
     * The config edit is not seen until a reload, and reload itself needs bcrp.admin.
     */
    @Test void reloadIsForAdminsAndRereadsConfig() throws Exception {
        edit("config.yml", "4: Ранг 4", "4: Шериф");
        has(run("alice /bcrp reload", "alice /bcrp info"), "&cНет права bcrp.admin.", "ваш ранг: Ранг 4");
        has(run("op alice", "alice /bcrp reload", "alice /bcrp info"), "Настройки перечитаны.", "ваш ранг: Шериф");
    }
    /** An interrupted Vault call leaves its record on disk; failed puts back the budget and the salary stamp, applied keeps them. */
    @Test void reconcileSettlesAPaymentWithAnUnknownResult() throws Exception {
        // The budget holds 10 and rank 1 earns 2; after breakEconomy any payout to a player
        // throws, so bob's salary has an unknown result.
        run("money alice 10", "alice /bcrp budget deposit 10", "alice /bcrp setpay 1 2", "bob /bcrp duty"); breakEconomy();
        // While that payment is pending, budget operations are refused, and deletion is still
        // blocked by the remaining budget.
        has(run("bob /bcrp salary", "alice /bcrp budget withdraw 1", "alice /bcrp delete confirm"), "&cРезультат операции неизвестен", "Vault payment result unknown", "&cЭкономика BcRP ждёт сверки", "&cСначала снимите остаток");
        // The pending record is read back from data.yml after the restart and reported again.
        restart(); has(run("join alice", "join bob", "bob /bcrp duty"), "Vault transaction requires /bcrp reconcile applied|failed");
        // bob lacks bcrp.admin and the console must name applied or failed; failed puts the 2
        // back, giving 10, and clears bob's salary stamp so he can be paid at once.
        has(run("bob /bcrp reconcile failed", "/bcrp reconcile", "/bcrp reconcile maybe", "/bcrp reconcile failed", "bob /bcrp budget", "bob /bcrp salary"), "&cНет права bcrp.admin.", "&cУкажите applied или failed.", "Операция сверена.", "Бюджет: 10.00", "Выплачена зарплата: 2.00");
        breakEconomy(); run("alice /bcrp budget withdraw 3");
        // applied keeps the deduction: 10 − 2 salary − 3 withdrawal leaves 5; a second reconcile
        // finds nothing pending.
        has(run("/bcrp reconcile applied", "/bcrp reconcile applied", "bob /bcrp budget"), "Операция сверена.", "&cНет операции для сверки.", "Бюджет: 5.00");
    }
    /**
     * The anonymous subclass throws only from depositPlayer, so operations paying a player fail
     * while withdrawPlayer keeps the inherited behaviour.
     */
    private static void breakEconomy() { Bukkit.getServicesManager().register(Economy.class, new Economy() { @Override public EconomyResponse depositPlayer(OfflinePlayer player, double amount) { throw new IllegalStateException("economy down"); } }); }
    /**
     * Clans have no budget command, only their leader renames or colours them, and kicking bob
     * after he left finds no member.
     */
    @Test void clansFollowTheirOwnRules() throws Exception {
        run("join carol");
        has(run("carol /bcrp clan create Wolves", "carol /bcrp clan invite bob", "bob /bcrp clan accept", "bob /bcrp clan info", "carol /bcrp clan members"), "Создана группа &b[Wolves]", "ваш ранг: Участник", "carol — Лидер клана", "bob — Участник");
        has(run("carol /bcrp clan budget", "bob /bcrp clan rename Cats", "carol /bcrp clan rename Cats", "carol /bcrp clan color green", "bob /bcrp clan chat ау", "carol /bcrp clan list"), "&cСм. /bcrp clan help.", "&cКоманда доступна лидеру.", "[carol] &3[BcRP] &r&a[Cats]&r bob: ау", "&a[Cats]&r");
        has(run("bob /bcrp clan leave", "carol /bcrp clan invite bob", "bob /bcrp clan decline", "carol /bcrp clan kick bob", "carol /bcrp clan delete confirm", "carol /bcrp clan info"), "Вы вышли из группы.", "bob отклонил приглашение.", "&cУчастник не найден.", "Группа удалена.", "&cВы не состоите в этой группе.");
    }
    /**
     * Choosing yourself is refused; after bob declines there is no proposal left to accept.
     */
    @Test void marriageIsProposedThenAcceptedOrDeclined() {
        run("join carol");
        has(run("alice /bcrp marry alice", "alice /bcrp mary bob", "bob /bcrp marrydecline", "bob /bcrp marryaccept"), "&cНельзя выбрать себя.", "bob отклонил предложение.", "&cНет активного запроса.");
        // bob's acceptance marries him to alice, which blocks carol's later proposal to alice.
        has(run("alice /bcrp marry bob", "carol /bcrp marry bob", "bob /bcrp marryaccept", "carol /bcrp marry alice"), "Брак заключён с alice.", "Брак заключён с bob.", "&cОдин из вас уже в браке.");
    }
    /**
     * Without confirm only the usage line is shown; with it both sides are told and bob's passport
     * shows no spouse again.
     */
    @Test void divorceNeedsConfirm() {
        has(run("alice /bcrp divorce"), "&cВы не состоите в браке.");
        run("alice /bcrp marry bob", "bob /bcrp marryaccept");
        has(run("alice /bcrp divorce", "alice /bcrp divorce confirm", "bob /passport set Боб", "bob /passport show"), "&c/bcrp divorce confirm", "alice оформил развод.", "Развод оформлен.", "Супруг(а): —");
    }
    /**
     * Five marriages and divorces give ten entries, listed newest first over two pages; carol has
     * none.
     */
    @Test void historyIsNewestFirstInPages() {
        for (int i = 0; i < 5; i++) run("alice /bcrp marry bob", "bob /bcrp marryaccept", "alice /bcrp divorce confirm");
        String first = run("bob /bcrp history"); has(first, "Страница 1/2", " • Развод • alice"); assertTrue(first.indexOf("Развод") < first.indexOf("Брак"));
        has(run("bob /bcrp history 2"), "Страница 2/2"); has(run("join carol", "carol /bcrp history"), "Список пуст.");
    }
    @Test void passportSetKeepsTheDocumentId() throws Exception {
        has(run("alice /passport show", "alice /passport set ", "alice /passport set Алиса"), "&cОформите паспорт", "&cУкажите текст.", "Паспорт записан.");
        // The greedy pattern takes the token after the last "id: " in data.yml; /bcrp passport set
        // must keep that number while changing the RP name.
        String id = data().replaceAll("(?s).*id: (\\S+).*", "$1"); run("alice /bcrp passport set Алиса Смирнова");
        has(run("alice /passport"), "RP-имя: Алиса Смирнова", "Номер документа: " + id);
    }
    /**
     * Slots 0–5 are PAPER and 6–8 BOOK; empty lists show "—"; a click is cancelled while carol's
     * passport menu is open and allowed after she closes it.
     */
    @Test void ownPassportOpensInAMenuThatKeepsItsItems() {
        run("join carol", "alice /bcrp invite carol", "carol /bcrp accept", "carol /bcrp clan create Wolves", "carol /passport set Кэрол");
        has(run("carol /passport show"), "[carol] menu: Паспорт: carol", "0 PAPER &6RP-имя: Кэрол", "1 PAPER &6Игрок: carol", "3 PAPER &6Фракция: Police", "4 PAPER &6Клан: Wolves", "6 BOOK &6Родители: —", "8 BOOK &6Семейная история: —");
        has(run("click carol 0", "close carol", "click carol 0"), "click 0 cancelled", "click 0 allowed");
    }
    /**
     * Giving to yourself is refused, a quoted name is accepted, and a player with a menu open
     * counts as busy.
     */
    @Test void passportsAreSharedWithinTheRules() throws Exception {
        run("join carol", "join dave", "alice /passport set Алиса", "carol /passport set Кэрол");
        has(run("alice /passport give alice", "alice /passport show \"bob\"", "carol /passport give bob", "close bob", "carol /passport give bob"), "&cЧтобы открыть свой", "[bob] menu: Паспорт: alice", "Паспорт показан игроку bob.", "alice показал вам паспорт.", "&cИгрок сейчас занят", "&cПодождите перед следующим показом");
        edit("config.yml", "share-distance: 0", "share-distance: 10"); run("/bcrp reload", "move carol 8 0 6", "move dave 0 0 0 nether");
        // A player in another world is too far away; back in the overworld dave is sqrt(8² + 6²) =
        // 10 from carol, within share-distance 10, so the passport is shown.
        has(run("carol /passport give dave", "move dave 0 0 0", "carol /passport give dave"), "&cИгрок слишком далеко.", "[dave] menu: Паспорт: carol");
    }
    /**
     * Privacy on refuses incoming passports; only on and off are accepted.
     */
    @Test void privacyBlocksIncomingPassports() {
        run("bob /passport set Боб");
        has(run("alice /passport privacy on", "bob /passport give alice", "alice /passport privacy maybe"), "Входящие паспорта отключены.", "&cИгрок отключил", "&c/passport privacy on|off");
        has(run("alice /passport privacy off", "bob /passport give alice"), "Входящие паспорта разрешены.", "[alice] menu: Паспорт: bob");
    }
    /**
     * Once alice is bob's parent, bob adopting alice would close a loop; carol becomes the second
     * parent and dave a refused third; after dave adopts alice, bob adopting dave would close dave
     * → alice → bob → dave.
     */
    @Test void adoptionRefusesCyclesAndAThirdParent() {
        run("join carol", "join dave", "alice /passport set Алиса");
        has(run("alice /passport adopt bob", "bob /passport decline", "alice /passport adopt bob", "bob /passport accept", "alice /passport show"), "bob отклонил предложение о родстве.", "Родство внесено в паспорт.", "Дети: bob");
        has(run("bob /passport adopt alice", "alice /passport adopt bob"), "&cЭто создало бы цикл", "&cЭто родство уже записано.");
        run("carol /passport adopt bob", "bob /passport accept"); has(run("dave /passport adopt bob"), "&cУ игрока уже есть два");
        has(run("dave /passport adopt alice", "alice /passport accept", "bob /passport adopt dave"), "&cЭто создало бы цикл");
    }
    /**
     * unlink needs confirm, matches the relative's name ignoring case and quotes, removes the link
     * on both passports and records it in alice's history.
     */
    @Test void unlinkRemovesARelative() {
        run("alice /passport set Алиса", "alice /passport adopt bob", "bob /passport accept");
        has(run("bob /passport unlink alice", "bob /passport unlink carol confirm", "bob /passport unlink \"ALICE\" confirm", "alice /passport show"), "&c/passport unlink <ник> confirm", "&cРодственник не найден.", "Родство удалено.", "Родство с bob удалено.", "Дети: —", "Удалён ребёнок • bob");
    }
    /**
     * Completions are sorted and comma-separated; kick offers the faction's members, and passport
     * give offers online players.
     */
    @Test void tabCompletesBothCommands() {
        has(run("tab alice /bcrp inv", "tab alice /bcrp clan t", "tab alice /bcrp kick ", "tab alice /bcrp budget w"), "tab: invite\n", "tab: transfer\n", "tab: alice, bob\n", "tab: withdraw\n");
        has(run("tab alice /passport privacy o", "tab alice /bcrp passport give b", "tab alice /passport "), "tab: off, on\n", "tab: bob\n", "tab: accept, adopt, decline, give, privacy, set, show, unlink\n");
    }
}
