// Stand-in for the Bukkit API: static access to the running stand-in server.
package org.bukkit;

import org.bukkit.entity.Player;

public final class Bukkit {
    static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }

    /** An online player, the name's case ignored; null when none. */
    public static Player getPlayer(String name) { return server.players.get(name.toLowerCase()); }

    public static World getWorld(String name) { return server.worlds.get(name); }

    /** The online player, else one with the UUID that an offline-mode server gives the name. */
    public static OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayer(name);
        return online != null ? online : () -> Player.offlineUuid(name);
    }

    /** Sends the message to every player and the console. */
    public static void broadcastMessage(String message) {
        server.players.values().forEach(player -> player.sendMessage(message));
        server.console.sendMessage(message);
    }
}
