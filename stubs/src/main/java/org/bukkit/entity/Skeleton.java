// Stand-in for the Paper server: a plain in-memory replacement, not Paper's code.
package org.bukkit.entity;

import org.bukkit.Location;

public class Skeleton extends LivingEntity {
    public Skeleton(Location location) { super(EntityType.SKELETON, location); }
}
