// Stand-in for Bukkit 1.20.4: a dropped item.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private final ItemStack itemStack;

    public Item(Location location, ItemStack itemStack) {
        super(location, EntityType.DROPPED_ITEM);
        this.itemStack = itemStack;
    }

    public ItemStack getItemStack() { return itemStack; }
}
