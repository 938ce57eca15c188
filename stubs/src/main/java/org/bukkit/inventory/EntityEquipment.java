// Stand-in for Bukkit 1.20.4: what an entity wears and holds.
package org.bukkit.inventory;

public class EntityEquipment {
    private ItemStack helmet, itemInMainHand;

    public void setHelmet(ItemStack helmet) { this.helmet = helmet; }
    public void setItemInMainHand(ItemStack item) { itemInMainHand = item; }
    public ItemStack getItemInMainHand() { return itemInMainHand; }
}
