// Stand-in for the Paper server: a plain in-memory replacement, not Paper's code.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {

    private final EntityType type;
    private Location location;
    private boolean dead;

    public Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location.clone();
    }

    public EntityType getType() { return type; }
    public String getName() { return type.name(); }
    /** A copy, as a server gives: moving it moves nobody. */
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public boolean isDead() { return dead; }

    public boolean teleport(Location to) {
        location = to.clone();
        System.out.println("[" + getName() + "] teleported to " + location);
        return true;
    }

    public void remove() {
        dead = true;
        getWorld().getEntities().remove(this);
        System.out.println("[" + getWorld().getName() + "] " + getName() + " removed");
    }
}
