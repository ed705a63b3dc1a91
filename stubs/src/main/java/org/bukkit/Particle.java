// Stand-in for the Paper server: a plain in-memory replacement, not Paper's code.
package org.bukkit;

public enum Particle {
    FLAME, END_ROD, FALLING_LAVA, ELECTRIC_SPARK, EXPLOSION_EMITTER, CLOUD, TOTEM_OF_UNDYING
}
