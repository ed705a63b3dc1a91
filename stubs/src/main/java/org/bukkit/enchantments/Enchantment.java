// Stand-in for the Paper server: a plain in-memory replacement, not Paper's code.
package org.bukkit.enchantments;

public enum Enchantment {
    SHARPNESS
}
