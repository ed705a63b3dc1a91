// Stand-in for the Paper server: a plain in-memory replacement, not Paper's code.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Chest extends BlockState {

    private final Inventory inventory;

    public Chest(Inventory inventory) { this.inventory = inventory; }

    public Inventory getBlockInventory() { return inventory; }
}
