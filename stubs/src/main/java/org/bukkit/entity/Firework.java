// Stand-in for the Paper server: a plain in-memory replacement, not Paper's code.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.meta.FireworkMeta;

public class Firework extends Entity {

    private FireworkMeta meta = new FireworkMeta();

    public Firework(Location location) { super(EntityType.FIREWORK_ROCKET, location); }

    public FireworkMeta getFireworkMeta() { return meta; }

    public void setFireworkMeta(FireworkMeta meta) {
        this.meta = meta;
        System.out.println("[" + getWorld().getName() + "] firework at " + getLocation() + ": " + meta);
    }
}
