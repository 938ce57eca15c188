// Stand-in for the NBT-API library: an item's tags, kept in ItemStack.getTags().
package de.tr7zw.advancedcrates.nbtapi;

import org.bukkit.inventory.ItemStack;

public class NBTItem {
    private final ItemStack item;

    public NBTItem(ItemStack item) {
        this.item = item.clone();
    }

    public boolean hasKey(String key) { return item.getTags().containsKey(key); }
    public void setBoolean(String key, Boolean value) { item.getTags().put(key, value); }
    public ItemStack getItem() { return item.clone(); }
}
