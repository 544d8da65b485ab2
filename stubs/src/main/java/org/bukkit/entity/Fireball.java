// Stand-in for the Bukkit API: the projectile that /fireball launches.
package org.bukkit.entity;

public interface Fireball extends Entity {}
