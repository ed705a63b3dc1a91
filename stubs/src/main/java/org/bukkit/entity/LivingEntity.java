// Stand-in for the Paper server: a plain in-memory replacement, not Paper's code.
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** An entity with potion effects; an effect stays until it is removed or replaced. */
public class LivingEntity extends Entity {

    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);

    public LivingEntity(EntityType type, Location location) { super(type, location); }

    public void addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        System.out.println("[" + getName() + "] effect " + effect);
    }

    public void removePotionEffect(PotionEffectType type) {
        if (effects.remove(type) != null) System.out.println("[" + getName() + "] effect " + type + " removed");
    }

    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
}
