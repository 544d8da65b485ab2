/*
 * Keeps three language YAML files from the plugin's lang folder in memory, copying the bundled
 * ones on first run, and hands them out by code with a fallback to the configured default.
 * setupLanguage runs from the constructor and can be called again to reload.
 */
package ua.lanvolin.anarchycore;

import java.io.File;
import java.util.HashMap;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class LanguageManager {
    private final AnarchyCore plugin;
    private final HashMap<String, FileConfiguration> languages = new HashMap<>();

    public LanguageManager(AnarchyCore plugin) {
        this.plugin = plugin;
        setupLanguage(); 
    }

    public void setupLanguage() {
        // Clearing first lets a repeated call act as a full reload.
        languages.clear(); 
        File langFolder = new File(plugin.getDataFolder(), "lang");
        if (!langFolder.exists()) langFolder.mkdirs();

        saveIfNotExist("lang/UA.yml");
        saveIfNotExist("lang/RU.yml");
        saveIfNotExist("lang/ENG.yml");

        languages.put("UA", YamlConfiguration.loadConfiguration(new File(langFolder, "UA.yml")));
        languages.put("RU", YamlConfiguration.loadConfiguration(new File(langFolder, "RU.yml")));
        languages.put("ENG", YamlConfiguration.loadConfiguration(new File(langFolder, "ENG.yml")));
    }

    private void saveIfNotExist(String resourcePath) {
        File file = new File(plugin.getDataFolder(), resourcePath);
        if (!file.exists()) {
            // Passing false keeps any file the server owner has already edited.
            plugin.saveResource(resourcePath, false);
        }
    }

    public FileConfiguration getLang(String code) {
        String fallback = plugin.getConfig().getString("default-language", "UA");
        // Codes are upper-cased, so "eng" finds ENG; an unknown code such as "DE" gets the
        // default-language entry, and null comes back if that default is not UA, RU or ENG.
        return languages.getOrDefault(code.toUpperCase(), languages.get(fallback));
    }
}
