/*
 * Handles the plugin's chat commands: one executor receives every command, checks the sender's
 * permission, changes player or world state and replies with text looked up per player's language.
 * The reload sub-command runs first and is open to any sender, and every later branch needs a
 * player. A first switch handles commands that check their own permissions and always return. All
 * other command names then pass a permission lookup derived from the command name and, for spawn
 * and home only, an in-memory cooldown check, before a second switch runs them. Homes, the spawn
 * point and per-player settings are stored under "homes.", "spawn." and "settings." in the data
 * manager's shared configuration and saved after each change, while god mode and back locations
 * live in static collections on AnarchyListener.
 */
package ua.lanvolin.anarchycore;

import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Registered as the executor for many commands, so it tells them apart by Command.getName() rather
 * than by the alias typed.
 */
public class CommandManager implements CommandExecutor {
    /**
     * Gives access to the main config, the data file and the language files; none of them are
     * cached here, so a reload takes effect on the next command.
     */
    private final AnarchyCore plugin;
    /**
     * Keyed by "<uuid>_<command>" with the System.currentTimeMillis() of the last allowed use; it
     * is kept only in this instance's memory and never written to the data file.
     */
    private final HashMap<String, Long> cooldowns = new HashMap<>();

    public CommandManager(AnarchyCore plugin) { this.plugin = plugin; }

    /**
     * Resolves a message in three steps: the player's own language, then the "UA" file, then an
     * error string that names the missing path. The result always has '&' colour codes translated.
     */
    private String getMsg(Player p, String path) {
        // The server-wide default comes from config and is "UA" when the key is absent; it also
        // serves a null player, such as the console during reload.
        String langCode = plugin.getConfig().getString("default-language", "UA");
        // A stored per-player choice under settings.<uuid>.lang overrides the default. The /lang
        // command writes it.
        if (p != null) langCode = plugin.getDataManager().getData().getString("settings." + p.getUniqueId() + ".lang", langCode);
        FileConfiguration langConfig = plugin.getLanguageManager().getLang(langCode);
        String msg = langConfig.getString(path);
        // Falls back to the UA file only for a missing key. A missing language file is left to
        // getLang.
        if (msg == null) msg = plugin.getLanguageManager().getLang("UA").getString(path);
        return ChatColor.translateAlternateColorCodes('&', msg != null ? msg : "&cПомилка: " + path);
    }

    /**
     * Picks the lowest cooldown in seconds that the player's permissions grant. Example: with
     * default 20, vip 10 and elite 5, a player holding anarchy.cooldown.home.vip and
     * anarchy.cooldown.home.elite gets 5, and one with neither gets 20.
     */
    private int getCooldown(Player p, String cmdType) {
        FileConfiguration config = plugin.getConfig();
        int minCooldown = config.getInt("cooldown-limits." + cmdType + ".default", 20);
        // Without a section for this command only the default applies. The default key itself is
        // also looped over but can only match its own value.
        if (config.getConfigurationSection("cooldown-limits." + cmdType) != null) {
            for (String rank : config.getConfigurationSection("cooldown-limits." + cmdType).getKeys(false)) {
                if (p.hasPermission("anarchy.cooldown." + cmdType + "." + rank)) {
                    int val = config.getInt("cooldown-limits." + cmdType + "." + rank);
                    if (val < minCooldown) minCooldown = val;
                }
            }
        }
        return minCooldown;
    }

    /**
     * Takes the highest home limit among permitted keys, starting from home-limits.default (1 if
     * absent). Example: default 1, vip 3 and a player with anarchy.homelimit.vip gives 3.
     */
    private int getMaxHomes(Player p) {
        FileConfiguration config = plugin.getConfig();
        int max = config.getInt("home-limits.default", 1);
        if (config.getConfigurationSection("home-limits") != null) {
            for (String key : config.getConfigurationSection("home-limits").getKeys(false)) {
                if (p.hasPermission("anarchy.homelimit." + key)) {
                    int limit = config.getInt("home-limits." + key);
                    if (limit > max) max = limit;
                }
            }
        }
        // Bypass is checked after the loop and overrides any configured value with 999.
        if (p.hasPermission("anarchy.homelimit.bypass")) return 999;
        return max;
    }

    /**
     * Dots would split the configuration path into nested sections, and "_nickname" is the key
     * that holds the owner's name beside the homes, so neither may be used as a home name.
     */
    private boolean isValidHomeName(String name) {
        return !name.isEmpty() && name.indexOf('.') < 0 && !name.equals("_nickname");
    }

    /**
     * The per-player effects flag defaults to true, so players who never ran /tpeffects see the
     * effects.
     */
    private void playTpEffects(Player p) {
        FileConfiguration data = plugin.getDataManager().getData();
        if (data.getBoolean("settings." + p.getUniqueId() + ".effects", true)) {
            p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 20, 1));
            // Blindness lasts 20 ticks (one second). The particles spawn one block above the feet
            // so they surround the body.
            p.getWorld().spawnParticle(Particle.END_ROD, p.getLocation().add(0,1,0), 40, 0.5, 1.0, 0.5, 0.05);
            p.playSound(p.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
        }
    }

    /**
     * Always returns true, so Bukkit never prints the command's usage text; each error case sends
     * its own message instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Reload is tested before the player-only check so the console can run it. Without the
        // admin permission it falls through, and for a player the name "anarchycore" then matches
        // no case below.
        if (command.getName().equalsIgnoreCase("anarchycore") && args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (sender.hasPermission(plugin.getConfig().getString("permissions.admin"))) {
                // Reloads the config, then the data file, then the languages, so getMsg already
                // reads the new files for the reply.
                plugin.reloadConfig(); plugin.getDataManager().reloadData(); plugin.getLanguageManager().setupLanguage();
                sender.sendMessage(getMsg(sender instanceof Player ? (Player) sender : null, "reload-success"));
                return true;
            }
        }
        // Every command from here on needs a Player, bound as p through a pattern variable.
        if (!(sender instanceof Player p)) { sender.sendMessage("Тільки для гравців."); return true; }

        FileConfiguration config = plugin.getConfig();
        FileConfiguration data = plugin.getDataManager().getData();
        // Lower-cased once so both switches and the permission lookup work on the same key.
        String cmdName = command.getName().toLowerCase();
        UUID uuid = p.getUniqueId();

        // Commands in this switch read their own permission keys (with separate _other keys when a
        // target is named) and return, so they never reach the generic permission check or the
        // cooldowns.
        switch (cmdName) {
            case "feed":
                // With no argument the command acts on the sender; any argument is taken as an
                // online player name and needs the _other permission.
                if (args.length == 0) {
                    if (!p.hasPermission(config.getString("permissions.feed"))) { p.sendMessage(getMsg(p, "no-permission")); return true; }
                    p.setFoodLevel(20); p.sendMessage(getMsg(p, "feed-self"));
                } else {
                    if (!p.hasPermission(config.getString("permissions.feed_other"))) { p.sendMessage(getMsg(p, "no-permission")); return true; }
                    Player target = Bukkit.getPlayer(args[0]);
                    if (target == null) { p.sendMessage(getMsg(p, "player-not-found")); return true; }
                    target.setFoodLevel(20);
                    // The target gets a message in its own language naming who fed it, and the
                    // sender gets one in theirs.
                    target.sendMessage(getMsg(target, "feed-by").replace("%player%", p.getName()));
                    p.sendMessage(getMsg(p, "feed-other").replace("%target%", target.getName()));
                }
                return true;
            case "heal":
                if (args.length == 0) {
                    if (!p.hasPermission(config.getString("permissions.heal"))) { p.sendMessage(getMsg(p, "no-permission")); return true; }
                    // Health is set to the max-health attribute value, not a fixed 20, so changed
                    // maximums are filled completely.
                    p.setHealth(p.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()); p.setFoodLevel(20); p.setFireTicks(0);
                    for (PotionEffect effect : p.getActivePotionEffects()) p.removePotionEffect(effect.getType());
                    p.sendMessage(getMsg(p, "heal-self"));
                } else {
                    if (!p.hasPermission(config.getString("permissions.heal_other"))) { p.sendMessage(getMsg(p, "no-permission")); return true; }
                    Player target = Bukkit.getPlayer(args[0]);
                    if (target == null) { p.sendMessage(getMsg(p, "player-not-found")); return true; }
                    target.setHealth(target.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()); target.setFoodLevel(20); target.setFireTicks(0);
                    for (PotionEffect effect : target.getActivePotionEffects()) target.removePotionEffect(effect.getType());
                    target.sendMessage(getMsg(target, "heal-by").replace("%player%", p.getName()));
                    p.sendMessage(getMsg(p, "heal-other").replace("%target%", target.getName()));
                }
                return true;
            case "god":
                if (args.length == 0) {
                    if (!p.hasPermission(config.getString("permissions.god"))) { p.sendMessage(getMsg(p, "no-permission")); return true; }
                    // Toggles the player's UUID in the static set shared with AnarchyListener; the
                    // message reports the new state.
                    if (AnarchyListener.godPlayers.contains(uuid)) { AnarchyListener.godPlayers.remove(uuid); p.sendMessage(getMsg(p, "god-off")); } 
                    else { AnarchyListener.godPlayers.add(uuid); p.sendMessage(getMsg(p, "god-on")); }
                } else {
                    if (!p.hasPermission(config.getString("permissions.god_other"))) { p.sendMessage(getMsg(p, "no-permission")); return true; }
                    Player target = Bukkit.getPlayer(args[0]);
                    if (target == null) { p.sendMessage(getMsg(p, "player-not-found")); return true; }
                    // For a target, the sender and the target each get a message in their own
                    // language.
                    if (AnarchyListener.godPlayers.contains(target.getUniqueId())) {
                        AnarchyListener.godPlayers.remove(target.getUniqueId()); p.sendMessage(getMsg(p, "god-other-off").replace("%target%", target.getName())); target.sendMessage(getMsg(target, "god-off"));
                    } else {
                        AnarchyListener.godPlayers.add(target.getUniqueId()); p.sendMessage(getMsg(p, "god-other-on").replace("%target%", target.getName())); target.sendMessage(getMsg(target, "god-on"));
                    }
                }
                return true;
            case "clearinventory":
                if (args.length == 0) {
                    if (!p.hasPermission(config.getString("permissions.clearinventory"))) { p.sendMessage(getMsg(p, "no-permission")); return true; }
                    p.getInventory().clear(); p.sendMessage(getMsg(p, "ci-self"));
                } else {
                    if (!p.hasPermission(config.getString("permissions.clearinventory_other"))) { p.sendMessage(getMsg(p, "no-permission")); return true; }
                    Player target = Bukkit.getPlayer(args[0]);
                    if (target == null) { p.sendMessage(getMsg(p, "player-not-found")); return true; }
                    // Only the sender is told; the target receives no message here.
                    target.getInventory().clear(); p.sendMessage(getMsg(p, "ci-other").replace("%target%", target.getName()));
                }
                return true;
            case "ext":
                if (args.length == 0) {
                    if (!p.hasPermission(config.getString("permissions.ext"))) { p.sendMessage(getMsg(p, "no-permission")); return true; }
                    p.setFireTicks(0); p.sendMessage(getMsg(p, "ext-self"));
                } else {
                    if (!p.hasPermission(config.getString("permissions.ext_other"))) { p.sendMessage(getMsg(p, "no-permission")); return true; }
                    Player target = Bukkit.getPlayer(args[0]);
                    if (target == null) { p.sendMessage(getMsg(p, "player-not-found")); return true; }
                    target.setFireTicks(0); p.sendMessage(getMsg(p, "ext-other").replace("%target%", target.getName()));
                }
                return true;
            case "suicide":
                if (!p.hasPermission(config.getString("permissions.suicide"))) { p.sendMessage(getMsg(p, "no-permission")); return true; }
                // Setting health to 0 kills the player through the normal death path.
                p.setHealth(0.0); p.sendMessage(getMsg(p, "suicide"));
                return true;
            case "fireball":
                if (!p.hasPermission(config.getString("permissions.fireball"))) { p.sendMessage(getMsg(p, "no-permission")); return true; }
                // The fireball is launched from the player in the direction they face.
                p.launchProjectile(Fireball.class);
                return true;
            case "broadcast":
                if (!p.hasPermission(config.getString("permissions.broadcast"))) { p.sendMessage(getMsg(p, "no-permission")); return true; }
                if (args.length == 0) { p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cВикористання: /broadcast <повідомлення>")); return true; }
                // All arguments are joined with single spaces, so the message keeps its words but
                // not extra spacing.
                String bcastMsg = String.join(" ", args);
                Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', "&c[&eУвага&c] &f" + bcastMsg));
                return true;
            case "back":
                if (!p.hasPermission(config.getString("permissions.back"))) { p.sendMessage(getMsg(p, "no-permission")); return true; }
                // The stored location comes from AnarchyListener's static map; the command only
                // reads it and leaves the entry in place.
                if (AnarchyListener.backLocations.containsKey(uuid)) {
                    p.teleport(AnarchyListener.backLocations.get(uuid)); playTpEffects(p); p.sendMessage(getMsg(p, "back-success"));
                } else { p.sendMessage(getMsg(p, "back-none")); }
                return true;
            case "invsee":
                if (!p.hasPermission(config.getString("permissions.invsee"))) { p.sendMessage(getMsg(p, "no-permission")); return true; }
                if (args.length == 0) { p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cВикористання: /invsee <гравець>")); return true; }
                Player targetInv = Bukkit.getPlayer(args[0]);
                if (targetInv == null) { p.sendMessage(getMsg(p, "player-not-found")); return true; }
                // Opens the target's live inventory, so changes the viewer makes apply to the
                // target.
                p.openInventory(targetInv.getInventory());
                return true;
            case "repair":
                if (!p.hasPermission(config.getString("permissions.repair"))) { p.sendMessage(getMsg(p, "no-permission")); return true; }
                if (args.length > 0 && args[0].equalsIgnoreCase("all")) {
                    // Empty slots come back as null or air and are skipped.
                    for (ItemStack item : p.getInventory().getContents()) {
                        if (item != null && !item.getType().isAir()) {
                            // Damage is reset on a meta object, and item meta returned by
                            // getItemMeta is a copy, so setItemMeta is what writes the change back
                            // to the stack.
                            Damageable meta = (Damageable) item.getItemMeta();
                            if (meta != null) { meta.setDamage(0); item.setItemMeta(meta); }
                        }
                    }
                    p.sendMessage(getMsg(p, "repair-all"));
                } else {
                    ItemStack handItem = p.getInventory().getItemInMainHand();
                    if (handItem.getType().isAir()) { p.sendMessage(getMsg(p, "repair-air")); return true; }
                    // The hand item was checked for air just above, so here only a null meta is
                    // guarded.
                    Damageable meta = (Damageable) handItem.getItemMeta();
                    if (meta != null) { meta.setDamage(0); handItem.setItemMeta(meta); }
                    p.sendMessage(getMsg(p, "repair-hand"));
                }
                return true;

            case "give":
                if (!p.hasPermission(config.getString("permissions.give"))) { p.sendMessage(getMsg(p, "no-permission")); return true; }
                if (args.length < 2) { p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cВикористання: /give <гравець> <предмет> [кількість]")); return true; }
                Player giveTarget = Bukkit.getPlayer(args[0]);
                if (giveTarget == null) { p.sendMessage(getMsg(p, "player-not-found")); return true; }
                // The name is upper-cased before matchMaterial, so "diamond" and "DIAMOND" both
                // resolve.
                Material giveMat = Material.matchMaterial(args[1].toUpperCase());
                if (giveMat == null) { p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cПредмет не знайдено!")); return true; }
                int giveAmt;
                // Amount defaults to 1; text that isn't a number ends the command with the usage
                // line.
                try { giveAmt = args.length > 2 ? Integer.parseInt(args[2]) : 1; } catch (NumberFormatException e) { p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cВикористання: /give <гравець> <предмет> [кількість]")); return true; }
                giveTarget.getInventory().addItem(new ItemStack(giveMat, giveAmt));
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&aВидано " + giveAmt + " шт. " + giveMat.name() + " гравцю " + giveTarget.getName()));
                return true;

            case "item":
                if (!p.hasPermission(config.getString("permissions.item"))) { p.sendMessage(getMsg(p, "no-permission")); return true; }
                if (args.length == 0) { p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cВикористання: /item <предмет> [кількість]")); return true; }
                Material itemMat = Material.matchMaterial(args[0].toUpperCase());
                if (itemMat == null) { p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cПредмет не знайдено!")); return true; }
                int itemAmt;
                // Unlike /give, the default here is 64 and the item goes to the sender.
                try { itemAmt = args.length > 1 ? Integer.parseInt(args[1]) : 64; } catch (NumberFormatException e) { p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cВикористання: /item <предмет> [кількість]")); return true; }
                p.getInventory().addItem(new ItemStack(itemMat, itemAmt));
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&aВидано " + itemAmt + " шт. " + itemMat.name()));
                return true;

            case "sudo":
                if (!p.hasPermission(config.getString("permissions.sudo"))) { p.sendMessage(getMsg(p, "no-permission")); return true; }
                if (args.length < 2) { p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cВикористання: /sudo <гравець> <команда/текст>")); return true; }
                Player sudoTarget = Bukkit.getPlayer(args[0]);
                if (sudoTarget == null) { p.sendMessage(getMsg(p, "player-not-found")); return true; }
                // Rejoins the arguments and cuts off the target name plus one space. Example:
                // ["Steve","say","hi"] gives "Steve say hi", and substring(6) leaves "say hi".
                String sudoCmd = String.join(" ", args).substring(args[0].length() + 1);
                // A leading "/" is added if missing so that chat runs the text as a command: "say
                // hi" becomes "/say hi".
                sudoTarget.chat(sudoCmd.startsWith("/") ? sudoCmd : "/" + sudoCmd);
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&aКоманду виконано від імені " + sudoTarget.getName()));
                return true;

            case "world":
                if (!p.hasPermission(config.getString("permissions.world"))) { p.sendMessage(getMsg(p, "no-permission")); return true; }
                if (args.length == 0) { p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cВикористання: /world <назва>")); return true; }
                World targetWorld = Bukkit.getWorld(args[0]);
                if (targetWorld == null) { p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cСвіт не знайдено!")); return true; }
                // Teleports to the world's own spawn location, not to the plugin's stored
                // /setspawn point.
                p.teleport(targetWorld.getSpawnLocation());
                playTpEffects(p);
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&aТелепортовано у світ " + targetWorld.getName()));
                return true;

            case "whois":
                if (!p.hasPermission(config.getString("permissions.whois"))) { p.sendMessage(getMsg(p, "no-permission")); return true; }
                if (args.length == 0) { p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cВикористання: /whois <гравець>")); return true; }
                Player whoisTarget = Bukkit.getPlayer(args[0]);
                if (whoisTarget == null) { p.sendMessage(getMsg(p, "player-not-found")); return true; }
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e=== Інфо про " + whoisTarget.getName() + " ==="));
                // Health is the raw double from getHealth, so it can show decimals such as 13.5.
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7Здоров'я: &a" + whoisTarget.getHealth() + " / 20"));
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7Голод: &a" + whoisTarget.getFoodLevel() + " / 20"));
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7Режим: &a" + whoisTarget.getGameMode().name()));
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7Вбивств: &c" + whoisTarget.getStatistic(Statistic.PLAYER_KILLS)));
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7Смертей: &c" + whoisTarget.getStatistic(Statistic.DEATHS)));
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7Світ: &a" + whoisTarget.getWorld().getName()));
                return true;
        }

        // === ПЕРЕВІРКА ДОЗВОЛІВ ===
        String perm = config.getString("permissions." + (cmdName.equals("day") || cmdName.equals("night") ? "time" : cmdName.equals("sun") ? "weather" : cmdName));
        // The key read just above is "permissions.time" for day and night, "permissions.weather"
        // for sun, and the command's own name otherwise. A missing key gives null, and the command
        // then runs without a permission check.
        if (perm != null && !p.hasPermission(perm)) {
            p.sendMessage(getMsg(p, "no-permission")); return true;
        }

        // Only spawn and home have cooldowns; the value comes from getCooldown using the same
        // command name.
        if (cmdName.equals("spawn") || cmdName.equals("home")) {
            int time = getCooldown(p, cmdName);
            if (time > 0) {
                // Keys are built per player and per command, so a spawn cooldown never blocks
                // home.
                String cdKey = uuid + "_" + cmdName;
                if (cooldowns.containsKey(cdKey)) {
                    // Works in whole seconds: stored ms / 1000 + cooldown − now / 1000. Example:
                    // stored 100500 ms, cooldown 20, now 112900 ms gives 100 + 20 − 112 = 8
                    // seconds left.
                    long left = (cooldowns.get(cdKey) / 1000) + time - (System.currentTimeMillis() / 1000);
                    if (left > 0) { p.sendMessage(getMsg(p, "on-cooldown").replace("%time%", String.valueOf(left))); return true; }
                }
                // The timestamp is stored here, before the second switch runs the command body; a
                // cooldown of 0 or less skips tracking entirely.
                cooldowns.put(cdKey, System.currentTimeMillis());
            }
        }

        // Every case breaks or returns true; unknown command names simply fall through to the
        // final return.
        switch (cmdName) {
            case "gm":
                if (args.length == 0) { p.sendMessage(getMsg(p, "gm-usage")); return true; }
                GameMode mode = null;
                // Accepts numbers, short letters and full names case-insensitively; anything else
                // leaves mode null and shows the usage.
                switch(args[0].toLowerCase()) {
                    case "0": case "s": case "survival": mode = GameMode.SURVIVAL; break;
                    case "1": case "c": case "creative": mode = GameMode.CREATIVE; break;
                    case "2": case "a": case "adventure": mode = GameMode.ADVENTURE; break;
                    case "3": case "sp": case "spectator": mode = GameMode.SPECTATOR; break;
                }
                if (mode == null) { p.sendMessage(getMsg(p, "gm-usage")); return true; }
                p.setGameMode(mode);
                p.sendMessage(getMsg(p, "gm-changed").replace("%mode%", mode.name()));
                break;
            case "tpeffects":
                // The flag defaults to true, so the first use stores false; the reply uses the
                // inverted old value, which is the new state.
                boolean currentSetting = data.getBoolean("settings." + uuid + ".effects", true);
                data.set("settings." + uuid + ".effects", !currentSetting);
                plugin.getDataManager().saveData();
                p.sendMessage(!currentSetting ? getMsg(p, "effects-enabled") : getMsg(p, "effects-disabled"));
                break;
            case "lang":
                if (args.length == 0) { p.sendMessage(getMsg(p, "lang-usage")); return true; }
                String chosenLang = args[0].toUpperCase();
                // Only these three codes are accepted. The choice is saved before the reply, so
                // "lang-changed" already comes in the new language.
                if (chosenLang.equals("UA") || chosenLang.equals("RU") || chosenLang.equals("ENG")) {
                    data.set("settings." + uuid + ".lang", chosenLang);
                    plugin.getDataManager().saveData();
                    p.sendMessage(getMsg(p, "lang-changed"));
                } else p.sendMessage(getMsg(p, "lang-not-found"));
                break;
            case "setspawn":
                // The spawn is stored as separate world name, coordinates, yaw and pitch, which
                // /spawn reads back field by field.
                Location curLoc = p.getLocation(); 
                data.set("spawn.world", curLoc.getWorld().getName()); 
                data.set("spawn.x", curLoc.getX()); data.set("spawn.y", curLoc.getY()); data.set("spawn.z", curLoc.getZ());
                data.set("spawn.yaw", curLoc.getYaw()); data.set("spawn.pitch", curLoc.getPitch());
                plugin.getDataManager().saveData(); p.sendMessage(getMsg(p, "spawn-set")); break;
            case "spawn":
                // When the stored world isn't loaded, the branch does nothing and no message is
                // sent.
                if (data.contains("spawn")) {
                    World w = Bukkit.getWorld(data.getString("spawn.world"));
                    // Yaw and pitch are read as doubles and cast back to float, matching how they
                    // were stored.
                    if(w != null) { p.teleport(new Location(w, data.getDouble("spawn.x"), data.getDouble("spawn.y"), data.getDouble("spawn.z"), (float)data.getDouble("spawn.yaw"), (float)data.getDouble("spawn.pitch"))); playTpEffects(p); p.sendMessage(getMsg(p, "spawn-teleport")); }
                } else p.sendMessage(getMsg(p, "spawn-not-set"));
                break;
            case "homeof":
                // This needs the admin permission as well as whatever "permissions.homeof" granted
                // in the generic check.
                if (!p.hasPermission(config.getString("permissions.admin"))) { p.sendMessage(getMsg(p, "no-permission")); return true; }
                if (args.length == 0) { p.sendMessage(getMsg(p, "homeof-usage")); return true; }
                OfflinePlayer targetPlayerForTp = Bukkit.getOfflinePlayer(args[0]);
                // The home name is lower-cased the same way /sethome stores it and defaults to
                // "default".
                String hName = args.length > 1 ? args[1].toLowerCase() : "default";
                String pPath = "homes." + targetPlayerForTp.getUniqueId() + "." + hName;
                // A missing home is reported with the player-not-found message, because an offline
                // lookup by name always yields some UUID.
                if (data.contains(pPath)) {
                    World w = Bukkit.getWorld(data.getString(pPath + ".world"));
                    if(w != null) { p.teleport(new Location(w, data.getDouble(pPath + ".x"), data.getDouble(pPath + ".y"), data.getDouble(pPath + ".z"), (float)data.getDouble(pPath + ".yaw"), (float)data.getDouble(pPath + ".pitch"))); p.sendMessage(getMsg(p, "admin-teleported").replace("%name%", hName).replace("%player%", args[0])); }
                } else p.sendMessage(getMsg(p, "player-not-found")); 
                break;
            case "checkhomes":
                if (!p.hasPermission(config.getString("permissions.admin"))) { p.sendMessage(getMsg(p, "no-permission")); return true; }
                if (args.length == 0) { p.sendMessage(getMsg(p, "checkhomes-usage")); return true; }
                OfflinePlayer targetPlayer = Bukkit.getOfflinePlayer(args[0]);
                String targetUuid = targetPlayer.getUniqueId().toString();
                
                if (data.contains("homes." + targetUuid)) {
                    // The key set is the homes plus the "_nickname" entry, which is removed before
                    // counting and listing.
                    Set<String> targetHomes = data.getConfigurationSection("homes." + targetUuid).getKeys(false);
                    targetHomes.remove("_nickname");
                    if (!targetHomes.isEmpty()) {
                        // The header prefers the nickname saved at the last /sethome and falls
                        // back to the name that was typed.
                        p.sendMessage(getMsg(p, "checkhomes-header").replace("%player%", data.getString("homes." + targetUuid + "._nickname", args[0])).replace("%count%", String.valueOf(targetHomes.size())));
                        for (String tHome : targetHomes) {
                            String path = "homes." + targetUuid + "." + tHome;
                            // Coordinates are read with getInt, so the list shows whole numbers,
                            // and a missing world shows "unknown".
                            p.sendMessage(getMsg(p, "checkhomes-format").replace("%name%", tHome).replace("%world%", data.getString(path + ".world", "unknown")).replace("%x%", String.valueOf(data.getInt(path + ".x"))).replace("%y%", String.valueOf(data.getInt(path + ".y"))).replace("%z%", String.valueOf(data.getInt(path + ".z"))));
                        }
                        return true;
                    }
                }
                p.sendMessage(getMsg(p, "checkhomes-not-found"));
                break;
            case "sethome":
                // The name is lower-cased so lookups in /home, /homeof and /removehome match
                // regardless of case.
                String homeNameSet = args.length > 0 ? args[0].toLowerCase() : "default";
                if (!isValidHomeName(homeNameSet)) { p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cНекоректна назва дому!")); return true; }
                // Counts the keys under the player's section minus the "_nickname" entry. Example:
                // homes a, b, c plus the nickname is 4 keys, so 3 homes.
                int currentHomes = data.contains("homes." + uuid) ? data.getConfigurationSection("homes." + uuid).getKeys(false).size() : 0;
                if (data.contains("homes." + uuid + "._nickname")) currentHomes--; 
                
                // The limit only blocks new names; overwriting an existing home is allowed even at
                // the limit. Example: limit 3 with a, b, c rejects "d" but accepts "a".
                if (!data.contains("homes." + uuid + "." + homeNameSet) && currentHomes >= getMaxHomes(p)) {
                    p.sendMessage(getMsg(p, "home-limit").replace("%limit%", String.valueOf(getMaxHomes(p)))); return true;
                }
                
                // The nickname is rewritten on every set so /checkhomes shows the player's current
                // name.
                data.set("homes." + uuid + "._nickname", p.getName());
                Location loc = p.getLocation();
                String basePath = "homes." + uuid + "." + homeNameSet;
                data.set(basePath + ".world", loc.getWorld().getName()); data.set(basePath + ".x", loc.getX()); data.set(basePath + ".y", loc.getY()); data.set(basePath + ".z", loc.getZ()); data.set(basePath + ".yaw", loc.getYaw()); data.set(basePath + ".pitch", loc.getPitch());
                plugin.getDataManager().saveData(); p.sendMessage(getMsg(p, "home-set").replace("%name%", homeNameSet));
                break;
            case "home":
                String homeNameTp = args.length > 0 ? args[0].toLowerCase() : "default"; String homePath = "homes." + uuid + "." + homeNameTp;
                // The name check stops "_nickname" or dotted names from being read as a home path;
                // a home in an unloaded world sends no message.
                if (isValidHomeName(homeNameTp) && data.contains(homePath)) { 
                    World world = Bukkit.getWorld(data.getString(homePath + ".world")); 
                    if(world != null) {
                        p.teleport(new Location(world, data.getDouble(homePath + ".x"), data.getDouble(homePath + ".y"), data.getDouble(homePath + ".z"), (float)data.getDouble(homePath + ".yaw"), (float)data.getDouble(homePath + ".pitch")));
                        playTpEffects(p); p.sendMessage(getMsg(p, "home-teleport").replace("%name%", homeNameTp));
                    }
                } else p.sendMessage(getMsg(p, "home-not-found")); break;
            case "homes":
                if (data.contains("homes." + uuid)) {
                    // The nickname key is removed so only real homes are joined into the list.
                    Set<String> homes = data.getConfigurationSection("homes." + uuid).getKeys(false); homes.remove("_nickname");
                    if (!homes.isEmpty()) { p.sendMessage(getMsg(p, "home-list").replace("%homes%", String.join(", ", homes))); return true; }
                }
                p.sendMessage(getMsg(p, "home-not-found")); break;
            case "removehome":
                if (args.length == 0) { p.sendMessage(getMsg(p, "removehome-usage")); return true; }
                // Builds the path from the lower-cased name but reports the name as typed in the
                // success message.
                String delPath = "homes." + uuid + "." + args[0].toLowerCase();
                // Setting the path to null deletes the whole home section, all six of its fields
                // together.
                if (isValidHomeName(args[0].toLowerCase()) && data.contains(delPath)) { data.set(delPath, null); plugin.getDataManager().saveData(); p.sendMessage(getMsg(p, "home-remove").replace("%name%", args[0])); } 
                else p.sendMessage(getMsg(p, "home-not-found")); break;
            case "day":
                // World time is in ticks: 1000 is early day and 13000 is night, and only the
                // sender's current world changes.
                p.getWorld().setTime(1000); p.sendMessage(getMsg(p, "time-day")); break;
            case "night":
                p.getWorld().setTime(13000); p.sendMessage(getMsg(p, "time-night")); break;
            case "sun":
                // /sun clears the storm and /weather starts one, both in the sender's world only.
                p.getWorld().setStorm(false); p.sendMessage(getMsg(p, "weather-sun")); break;
            case "weather":
                p.getWorld().setStorm(true); p.sendMessage(getMsg(p, "weather-storm")); break;
        }
        // Reached after any case in the second switch that breaks, including names that match no
        // case.
        return true;
    }
}
