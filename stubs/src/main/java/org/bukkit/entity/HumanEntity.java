// Stand-in for Bukkit 1.20.4: a human with an inventory and an open view.
package org.bukkit.entity;

import org.bukkit.*;
import org.bukkit.event.inventory.*;
import org.bukkit.inventory.*;

public class HumanEntity extends Entity {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final InventoryView defaultView;
    private InventoryView openView;

    public HumanEntity(String name, Location location) {
        super(location, EntityType.PLAYER);
        this.name = name;
        defaultView = new InventoryView(new Inventory(5, InventoryType.CRAFTING, "Crafting"), this);
        openView = defaultView;
    }

    public String getName() { return name; }
    public PlayerInventory getInventory() { return inventory; }
    public InventoryView getOpenInventory() { return openView; }

    /**
     * No InventoryOpenEvent is called here, unlike Bukkit, where a cancelled one keeps the old
     * view and makes this return null.
     */
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        openView = new InventoryView(top, this);
        return openView;
    }

    public void closeInventory() {
        InventoryView closed = openView;
        if (closed != defaultView) {
            openView = defaultView;
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closed));
        }
    }
}
