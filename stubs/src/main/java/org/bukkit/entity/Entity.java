// Stand-in for the Bukkit API: anything in a world that can be hurt.
package org.bukkit.entity;

public interface Entity {}
