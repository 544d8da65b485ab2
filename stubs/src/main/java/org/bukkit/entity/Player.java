// Stand-in for the Bukkit API: an online player as the host keeps it; each change is printed as one line.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player implements CommandSender, OfflinePlayer, Entity {
    private final String name;
    private final UUID uuid;
    /** Given at join; "*" gives every permission. */
    private final Set<String> permissions;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private final Map<Statistic, Integer> statistics = new EnumMap<>(Statistic.class);
    /** Every message received, oldest first. */
    public final List<String> messages = new ArrayList<>();
    private Location location;
    private double health = 20;
    private int foodLevel = 20;
    private int fireTicks;
    private GameMode gameMode = GameMode.SURVIVAL;

    public Player(String name, Set<String> permissions, Location location) {
        this.name = name;
        this.uuid = offlineUuid(name);
        this.permissions = permissions;
        this.location = location;
    }

    /** The UUID that an offline-mode server gives the name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private void print(String change) { System.out.println(name + " " + change); }

    public String getName() { return name; }
    public UUID getUniqueId() { return uuid; }
    public boolean hasPermission(String permission) { return permissions.contains("*") || permissions.contains(permission); }

    public void sendMessage(String message) {
        messages.add(message);
        print("message: " + message);
    }

    /** A copy: changing it moves nobody. */
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }

    public void teleport(Location to) {
        location = to.clone();
        print("teleport: " + to);
    }

    public double getHealth() { return health; }

    /** At 0 the player dies: the death event, one more death counted, then back at full health at the spawn of "world". */
    public void setHealth(double health) {
        this.health = health;
        print("health: " + health);
        if (health > 0) return;
        Bukkit.getServer().getPluginManager().callEvent(new PlayerDeathEvent(this));
        statistics.merge(Statistic.DEATHS, 1, Integer::sum);
        setHealth(20);
        teleport(Bukkit.getWorld("world").getSpawnLocation());
    }

    /** Hurt by the world: unless a handler cancels the event, health drops. */
    public void damage(double amount) {
        EntityDamageEvent event = new EntityDamageEvent(this);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (!event.isCancelled()) setHealth(Math.max(0, health - amount));
    }

    public AttributeInstance getAttribute(Attribute attribute) { return new AttributeInstance(20); }

    public int getFoodLevel() { return foodLevel; }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
        print("food: " + foodLevel);
    }

    public int getFireTicks() { return fireTicks; }

    public void setFireTicks(int fireTicks) {
        this.fireTicks = fireTicks;
        print("fire ticks: " + fireTicks);
    }

    public GameMode getGameMode() { return gameMode; }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
        print("game mode: " + gameMode);
    }

    /** A copy, so that effects can be removed while it is looped over. */
    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }

    public void addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        print("effect added: " + effect);
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
        print("effect removed: " + type);
    }

    public PlayerInventory getInventory() { return inventory; }

    public void openInventory(PlayerInventory opened) {
        print("opens the inventory of " + opened.getHolder().getName() + ": " + opened);
    }

    public void launchProjectile(Class<? extends Entity> projectile) { print("launches: " + projectile.getSimpleName()); }

    public void playSound(Location at, Sound sound, float volume, float pitch) { print("hears: " + sound); }

    /** Text that starts with "/" runs that command as this player; other text goes to everyone. */
    public void chat(String text) {
        if (text.startsWith("/")) Bukkit.getServer().dispatch(this, text.substring(1));
        else Bukkit.broadcastMessage("<" + name + "> " + text);
    }

    public int getStatistic(Statistic statistic) { return statistics.getOrDefault(statistic, 0); }
}
