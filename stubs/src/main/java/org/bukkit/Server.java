// Stand-in for a Bukkit server: it loads one plug-in, keeps the players and worlds, and runs typed lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    final Map<String, Player> players = new LinkedHashMap<>();
    final Map<String, World> worlds = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final File folder;
    private JavaPlugin plugin;
    public final CommandSender console = new CommandSender() {
        public void sendMessage(String message) { System.out.println("console message: " + message); }
        public boolean hasPermission(String permission) { return true; }
    };

    /** The plug-ins' data folders go into plugins/ of this folder. */
    public Server(File folder) {
        this.folder = folder;
        worlds.put("world", new World("world", 0, 64, 0));
        worlds.put("world_nether", new World("world_nether", 8, 70, -8));
        Bukkit.server = this;
    }

    /** Loads the plug-in jar named by the argument, then runs each line of standard input. */
    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        Server server = new Server(new File("."));
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Server.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try { server.run(line); } catch (RuntimeException e) { e.printStackTrace(); }
        }
    }

    /** Reads plugin.yml through the loader, creates the main class and enables it. */
    public JavaPlugin load(ClassLoader loader) throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.get("name")));
        plugin.onEnable();
        return plugin;
    }

    /** One line: "join NAME [PERMISSION...]", "damage NAME AMOUNT", "/COMMAND ARGS" at the console, or "NAME TEXT" in chat. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].startsWith("/")) {
            dispatch(console, line.trim().substring(1));
        } else if (words[0].equals("join")) {
            players.put(words[1].toLowerCase(), new Player(words[1], Set.of(Arrays.copyOfRange(words, 2, words.length)), worlds.get("world").getSpawnLocation()));
            System.out.println(words[1] + " joined");
        } else if (words[0].equals("damage")) {
            Bukkit.getPlayer(words[1]).damage(Double.parseDouble(words[2]));
        } else {
            Bukkit.getPlayer(words[0]).chat(line.trim().substring(words[0].length()).trim());
        }
    }

    /** Runs the command as the sender; false when the plug-in declares no such command. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split("\\s+");
        Command command = plugin.getCommand(words[0]);
        if (command == null) { System.out.println("Unknown command: /" + words[0]); return false; }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public PluginManager getPluginManager() { return pluginManager; }
}
