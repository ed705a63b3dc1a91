// Stand-in for the Paper server: a plain in-memory replacement, not Paper's code.
package org.bukkit.potion;

public enum PotionEffectType {
    SLOWNESS, RESISTANCE, SLOW_FALLING, BLINDNESS, NIGHT_VISION, STRENGTH, SPEED, REGENERATION,
    GLOWING, SATURATION
}
