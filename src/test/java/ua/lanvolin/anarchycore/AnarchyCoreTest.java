/*
 * Drives the plug-in end to end through the server: tests join players with chosen permissions,
 * send chat commands or console lines, and then check three things. These are the messages each
 * player received, the state of the world or player, and text printed to standard output. Most
 * expected texts come from the language files that enabling writes into the data folder, so edits
 * to those files carry through to the checks. Files written in one test never reach another,
 * because start runs again before each test with a fresh temporary folder.
 */
package ua.lanvolin.anarchycore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test starts the stand-in server in a new folder, which loads the plug-in from the class path. */
class AnarchyCoreTest {
    /**
     * Every name is dispatched with no arguments by the first test. A name fails the test when
     * dispatch returns false, either because the plug-in declares no such command or because its
     * executor returns false.
     */
    private static final String COMMANDS = "anarchycore lang spawn setspawn home homes sethome removehome checkhomes homeof day night sun weather gm tpeffects"
            + " feed give god heal item repair invsee suicide whois broadcast clearinventory ext fireball sudo back world";

    /**
     * JUnit gives each test its own empty folder and deletes it afterwards.
     */
    @TempDir File folder;
    private Server server;
    private File dataFolder;

    @BeforeEach
    void start() throws ReflectiveOperationException {
        // Constructing the server also sets Bukkit's static server, so the helpers'
        // Bukkit.getPlayer and getWorld calls read this instance. Calling start again inside a
        // test replaces it but keeps the same folder.
        server = new Server(folder);
        // Reads plugin.yml from the test class path, creates the main class and enables it, which
        // writes the resources into the data folder.
        server.load(getClass().getClassLoader());
        // The server puts data under plugins/ plus the name in plugin.yml; the tests expect that
        // name to be AnarchyCore.
        dataFolder = new File(folder, "plugins/AnarchyCore");
    }

    private Player join(String line) {
        server.run("join " + line);
        // Only the first word is the name, and the rest are permissions; getPlayer lowercases it,
        // just as run lowercases the key it stores.
        return Bukkit.getPlayer(line.split(" ")[0]);
    }

    /**
     * Throws when the player has no messages yet, so tests call it only after a command has
     * answered.
     */
    private static String last(Player p) { return p.messages.get(p.messages.size() - 1); }

    /** The message of the key in the language file of the data folder, as a player sees it. */
    private String msg(String lang, String key) {
        // The file is read anew on each call, so the tests' edits show up. '&' codes become '§'
        // codes so the result can be compared with received chat text. A missing key gives null,
        // and the translation then throws.
        return ChatColor.translateAlternateColorCodes('&', YamlConfiguration.loadConfiguration(new File(dataFolder, "lang/" + lang + ".yml")).getString(key));
    }

    /** What the stand-in prints while the action runs. */
    private static String printed(Runnable action) {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The server, worlds and console report actions by printing, so the buffer captures them;
        // autoflush keeps nothing held back.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        // The finally restores the real output even when the action throws.
        try { action.run(); } finally { System.setOut(original); }
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * Yaw and pitch are zero; an unknown world gives a null world, on which toString fails.
     */
    private static Location at(String world, double x, double y, double z) { return new Location(Bukkit.getWorld(world), x, y, z, 0, 0); }

    private void edit(String file, String from, String to) throws IOException {
        Path path = new File(dataFolder, file).toPath();
        // Replaces every occurrence; when from is absent the file is written back unchanged, and
        // the test only fails at a later assertion.
        Files.writeString(path, Files.readString(path).replace(from, to));
    }

    @Test
    void enablingWritesTheResourcesAndEveryCommandAnswers() {
        for (String file : List.of("config.yml", "lang/UA.yml", "lang/RU.yml", "lang/ENG.yml")) assertTrue(new File(dataFolder, file).exists(), file);
        for (String lang : List.of("RU", "ENG")) {
            // getKeys(false) compares only top-level keys, and the sets compare by content, so key
            // order does not matter.
            assertEquals(YamlConfiguration.loadConfiguration(new File(dataFolder, "lang/UA.yml")).getKeys(false),
                    YamlConfiguration.loadConfiguration(new File(dataFolder, "lang/" + lang + ".yml")).getKeys(false));
        }
        Player admin = join("Admin *");
        for (String command : COMMANDS.split(" ")) assertTrue(server.dispatch(admin, command), command);
        // Catches commands that answered with an error text even though dispatch returned true.
        assertTrue(admin.messages.stream().noneMatch(m -> m.contains("Помилка")), admin.messages::toString);
    }

    @Test
    void reloadReadsConfigDataAndLanguagesAgain() throws IOException {
        Player admin = join("Reloader anarchy.admin anarchy.feed");
        Player plain = join("Plain");
        // Runs before the edits, so the console gets the Ukrainian text.
        assertTrue(printed(() -> server.run("/feed")).contains("console message: Тільки для гравців."));
        edit("config.yml", "default-language: UA", "default-language: RU");
        edit("lang/RU.yml", "&aВы наелись.", "&aСыт.");
        // A hand-written home under the admin's UUID lets the test see whether data.yml is read
        // again on reload.
        Files.writeString(new File(dataFolder, "data.yml").toPath(),
                "homes:\n  " + admin.getUniqueId() + ":\n    cave: {world: world_nether, x: 1.5, y: 30.0, z: 2.5, yaw: 0.0, pitch: 0.0}\n");

        assertTrue(printed(() -> server.run("/anarchycore reload")).contains("console message: " + msg("RU", "reload-success")));
        admin.chat("/feed");
        // The admin never chose a language, so the default applies; the edited RU text shows that
        // both config.yml and RU.yml were reloaded.
        assertEquals("§aСыт.", last(admin));
        admin.chat("/home cave");
        // Location.toString leaves out yaw and pitch.
        assertEquals("world_nether 1.5 30.0 2.5", admin.getLocation().toString());
        admin.chat("/anarchycore reload");
        assertEquals(msg("RU", "reload-success"), last(admin));
        plain.chat("/anarchycore reload");
        // Without permission, reload sends the player nothing at all.
        assertTrue(plain.messages.isEmpty());
    }

    @Test
    void languageIsChosenPerPlayerAndFallsBackToUkrainian() throws IOException {
        Player p = join("Polyglot anarchy.feed");
        // The lower-case code is accepted.
        p.chat("/lang eng");
        assertEquals(msg("ENG", "lang-changed"), last(p));
        p.chat("/feed");
        assertEquals(msg("ENG", "feed-self"), last(p));
        p.chat("/lang RU");
        p.chat("/lang XX");
        // After XX is refused, the answer comes in RU, the language chosen just before.
        assertEquals(msg("RU", "lang-not-found"), last(p));
        // The choice is written to data.yml at once, under settings.<uuid>.lang, and the refused
        // XX leaves it as RU.
        assertEquals("RU", YamlConfiguration.loadConfiguration(new File(dataFolder, "data.yml")).getString("settings." + p.getUniqueId() + ".lang"));

        // Renaming the key takes feed-self out of RU, so after reload the text must come from UA.
        edit("lang/RU.yml", "feed-self:", "eaten:");
        server.run("/anarchycore reload");
        p.chat("/feed");
        assertEquals(msg("UA", "feed-self"), last(p));
    }

    @Test
    void spawnIsSetAndReached() {
        Player newcomer = join("Newcomer");
        newcomer.chat("/spawn");
        // Before any setspawn the newcomer gets spawn-not-set.
        assertEquals(msg("UA", "spawn-not-set"), last(newcomer));
        Player p = join("Founder anarchy.setspawn");
        p.teleport(new Location(Bukkit.getWorld("world_nether"), 5, 80, 5, 90, 10));
        p.chat("/setspawn");
        p.teleport(at("world", 100, 64, 100));
        p.chat("/spawn");
        assertEquals(msg("UA", "spawn-teleport"), last(p));
        // toString omits yaw and pitch, so they are appended to check that the spawn keeps its
        // facing.
        assertEquals("world_nether 5.0 80.0 5.0 90.0 10.0", p.getLocation() + " " + p.getLocation().getYaw() + " " + p.getLocation().getPitch());
    }

    @Test
    void homesAreSetListedReachedAndRemoved() {
        Player p = join("Homer anarchy.homelimit.vip");
        p.chat("/sethome Base");
        // Names are stored in lower case: Base is reported as base.
        assertEquals(msg("UA", "home-set").replace("%name%", "base"), last(p));
        p.teleport(at("world_nether", 1, 2, 3));
        p.chat("/sethome mine");
        p.chat("/homes");
        assertEquals(msg("UA", "home-list").replace("%homes%", "base, mine"), last(p));
        p.chat("/home BASE");
        // BASE still matches, and the home holds the world spawn where the player joined.
        assertEquals("world 0.0 64.0 0.0", p.getLocation().toString());
        p.chat("/removehome base");
        assertEquals(msg("UA", "home-remove").replace("%name%", "base"), last(p));
        p.chat("/homes");
        assertEquals(msg("UA", "home-list").replace("%homes%", "mine"), last(p));
        for (String name : List.of("a.b", "_nickname")) {
            p.chat("/sethome " + name);
            // Both names are refused with the same text, which is a literal here rather than a
            // language-file key.
            assertEquals("§cНекоректна назва дому!", last(p));
        }
        p.chat("/removehome _nickname");
        // _nickname was never created, so removing it reports home-not-found.
        assertEquals(msg("UA", "home-not-found"), last(p));
    }

    @Test
    void homeLimitIsTheHighestRankWithBypassAndOverwrite() {
        Player p = join("Limited");
        p.chat("/sethome a");
        p.chat("/sethome b");
        // With no homelimit permission the limit is 1, so b is refused.
        assertEquals(msg("UA", "home-limit").replace("%limit%", "1"), last(p));
        p.chat("/sethome a");
        // Setting an existing name at the limit is allowed and overwrites that home.
        assertEquals(msg("UA", "home-set").replace("%name%", "a"), last(p));

        Player ranked = join("Ranked anarchy.homelimit.vip anarchy.homelimit.mvp");
        for (int i = 1; i <= 6; i++) ranked.chat("/sethome h" + i);
        // Holding vip and mvp, the higher limit applies: h1 to h5 fit and h6 is refused with limit
        // 5.
        assertEquals(msg("UA", "home-limit").replace("%limit%", "5"), last(ranked));
        Player unlimited = join("Unlimited anarchy.homelimit.bypass");
        for (int i = 1; i <= 6; i++) unlimited.chat("/sethome h" + i);
        // With bypass, all six are set.
        assertEquals(msg("UA", "home-set").replace("%name%", "h6"), last(unlimited));
    }

    @Test
    void cooldownIsTheLowestRankAndSpawnAndHomeCoolDownApart() {
        Player p = join("Waiter anarchy.cooldown.spawn.vip anarchy.cooldown.spawn.mvp");
        p.chat("/sethome");
        p.chat("/spawn");
        p.chat("/spawn");
        // Stripping non-digits leaves only the remaining seconds, which works only while the
        // message carries no other digits. The value must be 5 within 1, the lower of the two
        // ranks' spawn cooldowns.
        assertEquals(5, Integer.parseInt(last(p).replaceAll("\\D", "")), 1);
        // Putting the same digits into %time% must rebuild the whole message.
        assertEquals(msg("UA", "on-cooldown").replace("%time%", last(p).replaceAll("\\D", "")), last(p));
        p.chat("/home");
        // The spawn cooldown does not block /home, and with no name the home named default is
        // used.
        assertEquals(msg("UA", "home-teleport").replace("%name%", "default"), last(p));
        p.chat("/home");
        // Home has its own cooldown, 20 within 1 for a player with no home rank permission.
        assertEquals(20, Integer.parseInt(last(p).replaceAll("\\D", "")), 1);
    }

    @Test
    void homesOfAnOfflinePlayerOutlastARestart() throws ReflectiveOperationException {
        Player steve = join("Steve");
        steve.teleport(at("world_nether", 10.7, 70, -3.2));
        steve.chat("/sethome base");
        // A new server over the same folder: only what was saved to files survives, and Steve is
        // offline.
        start();
        Player admin = join("Warden anarchy.admin");
        admin.chat("/checkhomes Steve");
        // The coordinates 10.7, 70 and -3.2 are shown as 10, 70 and -3. That is truncation toward
        // zero: rounding would give 11, and flooring would give -4.
        assertEquals(List.of(msg("UA", "checkhomes-header").replace("%player%", "Steve").replace("%count%", "1"),
                msg("UA", "checkhomes-format").replace("%name%", "base").replace("%world%", "world_nether").replace("%x%", "10").replace("%y%", "70").replace("%z%", "-3")),
                admin.messages.subList(0, 2));
        // A name that never joined gets checkhomes-not-found.
        admin.chat("/checkhomes Nobody");
        assertEquals(msg("UA", "checkhomes-not-found"), last(admin));
        admin.chat("/homeof Steve base");
        // homeof keeps the exact decimals.
        assertEquals("world_nether 10.7 70.0 -3.2", admin.getLocation().toString());
        steve = join("Steve");
        steve.chat("/home base");
        // Rejoining under the same name finds the saved home again.
        assertEquals("world_nether 10.7 70.0 -3.2", steve.getLocation().toString());
    }

    @Test
    void timeWeatherAndGameModeNeedTheirPermission() {
        Player p = join("Weatherman anarchy.time anarchy.weather anarchy.gm");
        World world = p.getWorld();
        p.chat("/night");
        // Night sets 13000 and day sets 1000.
        assertEquals(13000, world.getTime());
        p.chat("/day");
        assertEquals(1000, world.getTime());
        p.chat("/weather");
        assertTrue(world.hasStorm());
        p.chat("/sun");
        assertFalse(world.hasStorm());
        // Each form is accepted in turn, and only the last, SPECTATOR, is checked.
        for (String mode : List.of("1", "a", "Spectator")) p.chat("/gm " + mode);
        assertEquals(GameMode.SPECTATOR, p.getGameMode());
        // The mode is named in upper case.
        assertEquals(msg("UA", "gm-changed").replace("%mode%", "SPECTATOR"), last(p));
        p.chat("/gm x");
        assertEquals(msg("UA", "gm-usage"), last(p));

        Player other = join("Outsider");
        other.chat("/night");
        assertEquals(msg("UA", "no-permission"), last(other));
        // The refused /night leaves the time at 1000.
        assertEquals(1000, world.getTime());
    }

    @Test
    void teleportEffectsUntilTurnedOff() {
        Player p = join("Tourist anarchy.world");
        String out = printed(() -> p.chat("/world world_nether"));
        // The world prints the particles, and the player prints the sound.
        assertTrue(out.contains("particles: 40 END_ROD") && out.contains("hears: ENTITY_ENDERMAN_TELEPORT"), out);
        assertEquals(PotionEffectType.BLINDNESS, p.getActivePotionEffects().iterator().next().getType());
        // The world command sends the player to that world's spawn.
        assertEquals("world_nether 8.0 70.0 -8.0", p.getLocation().toString());
        p.chat("/tpeffects");
        assertEquals(msg("UA", "effects-disabled"), last(p));
        out = printed(() -> p.chat("/world world"));
        // After /tpeffects, neither particles nor an added effect are printed.
        assertFalse(out.contains("particles") || out.contains("effect added"), out);
    }

    @Test
    void feedHealExtClearAndGodForSelfAndOthers() {
        Player medic = join("Medic *");
        Player patient = join("Patient");
        patient.setFoodLevel(3);
        patient.setHealth(4);
        patient.setFireTicks(100);
        patient.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 100, 0));
        // The patient is set hungry, hurt, burning and blind, holding one stone, so each command
        // has something to undo.
        patient.getInventory().addItem(new ItemStack(Material.STONE, 1));
        // The lower-case name still finds Patient.
        medic.chat("/feed patient");
        assertEquals(20, patient.getFoodLevel());
        assertEquals(msg("UA", "feed-by").replace("%player%", "Medic"), last(patient));
        assertEquals(msg("UA", "feed-other").replace("%target%", "Patient"), last(medic));
        patient.setFoodLevel(3);
        medic.chat("/heal Patient");
        // 20.0 is a Double so that it equals the boxed getHealth. The ints are food, fire ticks
        // and the effect count.
        assertEquals(List.of(20.0, 20, 0, 0), List.of(patient.getHealth(), patient.getFoodLevel(), patient.getFireTicks(), patient.getActivePotionEffects().size()));
        patient.setFireTicks(100);
        medic.chat("/ext Patient");
        medic.chat("/clearinventory Patient");
        medic.chat("/god Patient");
        assertEquals(msg("UA", "god-on"), last(patient));
        assertEquals(0, patient.getFireTicks());
        // clearinventory leaves every slot null.
        assertTrue(Arrays.stream(patient.getInventory().getContents()).allMatch(Objects::isNull));
        medic.chat("/heal Ghost");
        assertEquals(msg("UA", "player-not-found"), last(medic));

        medic.setFoodLevel(3);
        medic.setHealth(4);
        medic.setFireTicks(100);
        medic.getInventory().addItem(new ItemStack(Material.STONE, 1));
        // Without a target, each command acts on the sender; /god turns god on last.
        for (String command : List.of("/feed", "/heal", "/ext", "/clearinventory", "/god")) medic.chat(command);
        assertEquals(List.of(20.0, 20, 0), List.of(medic.getHealth(), medic.getFoodLevel(), medic.getFireTicks()));
        assertNull(medic.getInventory().getContents()[0]);
        server.run("damage Medic 5");
        // With god on, the listener cancels the damage.
        assertEquals(20, medic.getHealth());
        medic.chat("/god");
        server.run("damage Medic 5");
        // A second /god turns it off, so 5 damage leaves 15.
        assertEquals(15, medic.getHealth());
    }

    @Test
    void backReturnsToThePlaceOfDeath() {
        Player p = join("Mortal anarchy.suicide anarchy.back");
        p.chat("/back");
        // Before any death there is nowhere to return to.
        assertEquals(msg("UA", "back-none"), last(p));
        p.teleport(at("world_nether", 3, 40, 3));
        p.chat("/suicide");
        assertEquals(1, p.getStatistic(Statistic.DEATHS));
        // Suicide counts one death, and the player is back at the world spawn.
        assertEquals("world 0.0 64.0 0.0", p.getLocation().toString());
        p.chat("/back");
        assertEquals(msg("UA", "back-success"), last(p));
        // /back returns to the death place in world_nether.
        assertEquals("world_nether 3.0 40.0 3.0", p.getLocation().toString());
    }

    @Test
    void adminToolsActOnPlayersAndItems() {
        Player admin = join("Boss *");
        Player minion = join("Minion anarchy.feed");
        assertTrue(printed(() -> admin.chat("/fireball")).contains("Boss launches: Fireball"));
        admin.chat("/broadcast hello &eall");
        // The text after the command keeps its & codes translated: &e becomes §e.
        assertEquals("§c[§eУвага§c] §fhello §eall", last(minion));
        admin.chat("/give Minion STONE five");
        // A non-numeric amount gives the usage text, not an item.
        assertEquals("§cВикористання: /give <гравець> <предмет> [кількість]", last(admin));
        admin.chat("/item STONE x");
        assertEquals("§cВикористання: /item <предмет> [кількість]", last(admin));
        admin.chat("/give Minion STONE 5");
        assertTrue(printed(() -> admin.chat("/invsee Minion")).contains("Boss opens the inventory of Minion: [STONE x5]"));
        // The lower-case name works too, and the two swords fill the first two slots.
        admin.chat("/item DIAMOND_SWORD 1");
        admin.chat("/item diamond_sword");
        ItemStack[] items = admin.getInventory().getContents();
        for (ItemStack item : List.of(items[0], items[1])) {
            Damageable meta = item.getItemMeta();
            meta.setDamage(30);
            item.setItemMeta(meta);
        }
        admin.chat("/repair");
        // Plain /repair fixed only the first sword; the second still has damage 30.
        assertEquals(List.of(0, 30), List.of(items[0].getItemMeta().getDamage(), items[1].getItemMeta().getDamage()));
        admin.chat("/repair all");
        assertEquals(0, items[1].getItemMeta().getDamage());
        admin.chat("/clearinventory");
        admin.chat("/repair");
        // With an empty inventory, /repair answers repair-air.
        assertEquals(msg("UA", "repair-air"), last(admin));

        minion.setFoodLevel(3);
        admin.chat("/sudo Minion feed");
        // sudo runs feed as Minion, who holds anarchy.feed.
        assertEquals(20, minion.getFoodLevel());
        admin.chat("/whois Minion");
        // The last whois line names the player's world.
        assertEquals("§7Світ: §aworld", last(admin));
    }
}
