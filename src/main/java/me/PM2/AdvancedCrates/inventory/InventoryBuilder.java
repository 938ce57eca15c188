/*
 * Creates an inventory with no holder, a given size and a title with & codes turned into colours,
 * sets items through chained calls and opens it for the player fixed at construction.
 */
package me.PM2.AdvancedCrates.inventory;

import me.PM2.AdvancedCrates.utils.Common;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * A menu inventory for one player, with a coloured title.
 */
public class InventoryBuilder {
    private final Player player;
    private final Inventory inventory;

    public InventoryBuilder(Player player, int size, String title) {
        this.player = player;
        // Bukkit needs the size to be a multiple of 9, at most 54.
        this.inventory = Bukkit.createInventory(null, size, Common.colorize(title));
    }

    public InventoryBuilder setItem(int slot, ItemStack item) {
        inventory.setItem(slot, item);
        return this;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void open() {
        player.openInventory(inventory);
    }
}
