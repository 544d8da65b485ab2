/*
 * Bukkit plugin entry point that, on enable, stores a static instance, writes the default config,
 * builds the data and language managers, registers one event listener and routes a fixed list of
 * command names to one shared command executor. Other classes reach the managers through
 * getInstance, which returns null until onEnable has run.
 */
package ua.lanvolin.anarchycore;

import org.bukkit.plugin.java.JavaPlugin;

public class AnarchyCore extends JavaPlugin {
    private static AnarchyCore instance;
    private DataManager dataManager;
    private LanguageManager languageManager;

    @Override
    public void onEnable() {
        // Set first so the managers and listener created below can already call getInstance.
        instance = this;
        
        // Must precede the language manager, whose lookups read default-language from this config.
        saveDefaultConfig();
        
        this.dataManager = new DataManager(this);
        this.languageManager = new LanguageManager(this);
        
        getServer().getPluginManager().registerEvents(new AnarchyListener(), this);
        
        CommandManager cmdManager = new CommandManager(this);
        
        String[] commands = {
                "anarchycore", "lang", "spawn", "setspawn", "home", "homes", "sethome", "removehome", "checkhomes", "homeof",
                "day", "night", "sun", "weather", "gm", "tpeffects", "feed", "give", "god", "heal", "item", "repair", "invsee",
                "suicide", "whois", "broadcast", "clearinventory", "ext", "fireball", "sudo", "back", "world"
        };
        
        for (String cmd : commands) {
            // getCommand returns null for names not declared in plugin.yml, so such names are
            // skipped without error.
            if (getCommand(cmd) != null) {
                getCommand(cmd).setExecutor(cmdManager);
            }
        }
        
        getLogger().info("AnarchyCore успішно запущено з новими командами!");
    }

    public static AnarchyCore getInstance() { return instance; }
    public DataManager getDataManager() { return dataManager; }
    public LanguageManager getLanguageManager() { return languageManager; }
}
