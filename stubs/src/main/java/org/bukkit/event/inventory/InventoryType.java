// Stand-in for Bukkit 1.20.4: kinds of inventory.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, PLAYER, CRAFTING
}
