// Stand-in for the Bukkit API: a world with its spawn, time and weather; each change is printed.
package org.bukkit;

public class World {
    private final String name;
    private final Location spawn;
    private long time;
    private boolean storm;

    World(String name, double x, double y, double z) {
        this.name = name;
        this.spawn = new Location(this, x, y, z, 0, 0);
    }

    public String getName() { return name; }
    public Location getSpawnLocation() { return spawn.clone(); }
    public long getTime() { return time; }
    public boolean hasStorm() { return storm; }

    public void setTime(long time) {
        this.time = time;
        System.out.println(name + " time: " + time);
    }

    public void setStorm(boolean storm) {
        this.storm = storm;
        System.out.println(name + " storm: " + storm);
    }

    /**
     * Only prints; unlike Bukkit, no particles are shown, and the offsets and extra are ignored.
     */
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        System.out.println(name + " particles: " + count + " " + particle + " at " + location);
    }
}
