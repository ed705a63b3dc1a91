// Stand-in for the Paper server: a plain in-memory replacement, not Paper's code.
package org.bukkit.entity;

import org.bukkit.Location;

public class ArmorStand extends LivingEntity {
    public ArmorStand(Location location) { super(EntityType.ARMOR_STAND, location); }
}
