// Stand-in for the Paper server: a plain in-memory replacement, not Paper's code.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ZOMBIE, SKELETON, WITCH, SPIDER, ARMOR_STAND, FIREWORK_ROCKET
}
