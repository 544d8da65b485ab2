// Stand-in for the Bukkit API: a few item types.
package org.bukkit;

public enum Material {
    AIR, STONE, DIAMOND_SWORD;

    public boolean isAir() { return this == AIR; }

    /** The type of that exact name, or null. */
    public static Material matchMaterial(String name) {
        try { return valueOf(name); } catch (IllegalArgumentException e) { return null; }
    }
}
