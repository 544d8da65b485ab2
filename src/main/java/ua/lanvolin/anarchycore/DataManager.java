package ua.lanvolin.anarchycore;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps data.yml in the data folder: homes, the spawn and each player's settings (language and
 * teleport effects).
 */
public class DataManager {
    private final AnarchyCore plugin;
    private final File dataFile;
    private FileConfiguration data;

    public DataManager(AnarchyCore plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "data.yml");
        reloadData();
    }

    public void reloadData() {
        // A missing file gives an empty configuration, which saveData creates on the first write.
        data = YamlConfiguration.loadConfiguration(dataFile);
    }

    public FileConfiguration getData() { return data; }

    public void saveData() {
        try {
            data.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Не вдалося зберегти data.yml: " + e.getMessage());
        }
    }
}
