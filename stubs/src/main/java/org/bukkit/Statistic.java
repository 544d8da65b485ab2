// Stand-in for the Bukkit API: the player statistics that the plug-in reads.
package org.bukkit;

public enum Statistic { PLAYER_KILLS, DEATHS }
