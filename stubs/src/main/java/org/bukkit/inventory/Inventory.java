// Stand-in for Bukkit 1.20.4: an inventory of slots, where empty slots are null.
package org.bukkit.inventory;

import java.util.*;
import org.bukkit.event.inventory.InventoryType;

public class Inventory implements Iterable<ItemStack> {
    private final ItemStack[] slots;
    private final InventoryType type;
    final String title;

    public Inventory(int size, InventoryType type, String title) {
        this.slots = new ItemStack[size];
        this.type = type;
        this.title = title;
    }

    public int getSize() { return slots.length; }
    public InventoryType getType() { return type; }
    public ItemStack getItem(int slot) { return slots[slot]; }
    public void setItem(int slot, ItemStack item) { slots[slot] = item; }
    public int firstEmpty() { return Arrays.asList(slots).indexOf(null); }
    public ItemStack[] getContents() { return slots.clone(); }
    public Iterator<ItemStack> iterator() { return Arrays.asList(getContents()).iterator(); }

    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftOver = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i].clone();
            for (ItemStack stack : slots) {
                if (item.isSimilar(stack)) {
                    // Every kind of item stacks to 64 here, where Bukkit uses the item's own
                    // maximum stack size, such as 16 or 1.
                    int moved = Math.max(0, Math.min(item.getAmount(), 64 - stack.getAmount()));
                    stack.setAmount(stack.getAmount() + moved);
                    item.setAmount(item.getAmount() - moved);
                }
            }
            while (item.getAmount() > 0 && firstEmpty() >= 0) {
                ItemStack placed = item.clone();
                placed.setAmount(Math.min(item.getAmount(), 64));
                slots[firstEmpty()] = placed;
                item.setAmount(item.getAmount() - placed.getAmount());
            }
            if (item.getAmount() > 0) {
                leftOver.put(i, item);
            }
        }
        return leftOver;
    }

    public void remove(ItemStack item) {
        for (int slot = 0; slot < slots.length; slot++) {
            if (item.equals(slots[slot])) {
                slots[slot] = null;
            }
        }
    }
}
