// Stand-in for Bukkit 1.20.4: a player's 36-slot inventory.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
    public PlayerInventory() {
        super(36, org.bukkit.event.inventory.InventoryType.PLAYER, "Player");
    }
}
