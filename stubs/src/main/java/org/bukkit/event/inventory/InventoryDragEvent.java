// Stand-in for Bukkit 1.20.4: items dragged over slots of the open view.
package org.bukkit.event.inventory;

import java.util.*;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.*;
import org.bukkit.inventory.*;

public class InventoryDragEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final Map<Integer, ItemStack> newItems;
    private final Set<Integer> inventorySlots;
    private boolean cancelled;

    public InventoryDragEvent(InventoryView view, Map<Integer, ItemStack> newItems, Set<Integer> inventorySlots) {
        this.view = view;
        this.newItems = newItems;
        this.inventorySlots = inventorySlots;
    }

    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    public InventoryView getView() { return view; }
    public Inventory getInventory() { return view.getTopInventory(); }
    public Set<Integer> getRawSlots() { return newItems.keySet(); }
    public Set<Integer> getInventorySlots() { return inventorySlots; }
    /**
     * Returns the map itself, open to changes, where Bukkit returns an unmodifiable view of it.
     */
    public Map<Integer, ItemStack> getNewItems() { return newItems; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
