/*
 * Cancels all damage to any player whose UUID is in godPlayers, and on each player death records
 * where that player died. Both maps are static and shared with the commands that fill or read
 * them.
 */
package ua.lanvolin.anarchycore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;

public class AnarchyListener implements Listener {
    /** Players that /god has turned on. */
    public static Set<UUID> godPlayers = new HashSet<>();
    /** Where each player last died, read by /back. */
    public static HashMap<UUID, Location> backLocations = new HashMap<>();

    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        // The pattern binds p only for players, so other entities are never protected.
        if (event.getEntity() instanceof Player p && godPlayers.contains(p.getUniqueId())) event.setCancelled(true);
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player p = event.getEntity();
        // Replaces any earlier entry, so only the latest death place is kept per player.
        backLocations.put(p.getUniqueId(), p.getLocation());
    }
}
