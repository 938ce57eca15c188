// Stand-in for Bukkit 1.20.4: owner of an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
}
