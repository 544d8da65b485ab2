// Stand-in for the Bukkit API: the potion effects that the plug-in gives.
package org.bukkit.potion;

public enum PotionEffectType { BLINDNESS }
