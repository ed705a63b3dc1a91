// Stand-in for the Paper server: a plain in-memory replacement, not Paper's code.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.FireworkEffect;

public class FireworkMeta {

    private final List<FireworkEffect> effects = new ArrayList<>();
    private int power;

    public void addEffect(FireworkEffect effect) { effects.add(effect); }
    public void setPower(int power) { this.power = power; }

    @Override
    public String toString() { return effects + ", power " + power; }
}
