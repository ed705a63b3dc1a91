// Stand-in for the Paper server: a plain in-memory replacement, not Paper's code.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

/** Slots of item stacks; a stack holds up to 64 items. */
public class Inventory {

    /**
     * Every material stacks to 64 here, whereas Bukkit uses each material's own limit, so items
     * that stack to one in Bukkit, such as swords, pile up to 64 in a slot.
     */
    private static final int MAX_STACK = 64;

    private final ItemStack[] slots;
    private final String holder;

    public Inventory(int size, String holder) {
        this.slots = new ItemStack[size];
        this.holder = holder;
    }

    /** Fills stacks of the same item first, then empty slots; returns what did not fit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int rest = item.getAmount();
            for (boolean empty : new boolean[] {false, true}) {
                for (int s = 0; s < slots.length && rest > 0; s++) {
                    if (empty && slots[s] == null) {
                        slots[s] = new ItemStack(item.getType(), 0);
                        if (item.hasItemMeta()) slots[s].setItemMeta(item.getItemMeta());
                    } else if (empty || slots[s] == null || !slots[s].isSimilar(item)) {
                        continue;
                    }
                    int moved = Math.min(rest, MAX_STACK - slots[s].getAmount());
                    slots[s].setAmount(slots[s].getAmount() + moved);
                    rest -= moved;
                }
            }
            System.out.println("[" + holder + "] gets " + (item.getAmount() - rest) + " " + item.getType());
            if (rest > 0) left.put(i, new ItemStack(item.getType(), rest));
        }
        return left;
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item;
        System.out.println("[" + holder + "] slot " + slot + ": " + item);
    }

    public ItemStack[] getContents() { return slots.clone(); }

    public void clear() {
        Arrays.fill(slots, null);
        System.out.println("[" + holder + "] emptied");
    }
}
