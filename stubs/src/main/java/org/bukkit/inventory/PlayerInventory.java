// Stand-in for Paper's org.bukkit.inventory.PlayerInventory, not the real server: 36 slots, slot 0
// in the main hand, every stack holding at most 64.
package org.bukkit.inventory;

import java.util.HashMap;

public class PlayerInventory {
    public static final int SIZE = 36;
    private static final int MAX_STACK = 64;
    private final ItemStack[] slots = new ItemStack[SIZE];

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item;
    }

    /** The very stack in the main hand, so changing its amount changes the inventory. */
    public ItemStack getItemInMainHand() {
        return slots[0];
    }

    public void setItemInMainHand(ItemStack item) {
        slots[0] = item;
    }

    public int firstEmpty() {
        for (int slot = 0; slot < SIZE; slot++) {
            if (slots[slot] == null) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * Stacks each item onto similar stacks, then fills empty slots; returns what did not fit, keyed
     * by the index of the item given.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            int left = items[index].getAmount();
            for (int slot = 0; slot < SIZE && left > 0; slot++) {
                if (slots[slot] != null && slots[slot].isSimilar(items[index])) {
                    int moved = Math.max(0, Math.min(left, MAX_STACK - slots[slot].getAmount()));
                    slots[slot].setAmount(slots[slot].getAmount() + moved);
                    left -= moved;
                }
            }
            for (int slot = firstEmpty(); slot >= 0 && left > 0; slot = firstEmpty()) {
                slots[slot] = items[index].clone();
                slots[slot].setAmount(Math.min(left, MAX_STACK));
                left -= slots[slot].getAmount();
            }
            if (left > 0) {
                ItemStack leftover = items[index].clone();
                leftover.setAmount(left);
                leftovers.put(index, leftover);
            }
        }
        return leftovers;
    }
}
