// Stand-in for the NBT-API library: static reads of an item's tags.
package de.tr7zw.advancedcrates.nbtapi;

import org.bukkit.inventory.ItemStack;

public class NBT {
    public static boolean hasTrueTag(ItemStack item, String key) {
        return item != null && Boolean.TRUE.equals(item.getTags().get(key));
    }
}
