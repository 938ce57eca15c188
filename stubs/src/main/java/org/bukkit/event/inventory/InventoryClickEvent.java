// Stand-in for Bukkit 1.20.4: a click on a slot of the open view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.*;
import org.bukkit.inventory.*;

public class InventoryClickEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final Inventory clickedInventory;
    private final int slot;
    private final InventoryAction action;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, Inventory clicked, int slot, InventoryAction action) {
        this.view = view;
        this.clickedInventory = clicked;
        this.slot = slot;
        this.action = action;
    }

    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    public InventoryView getView() { return view; }
    public Inventory getInventory() { return view.getTopInventory(); }
    public Inventory getClickedInventory() { return clickedInventory; }
    public int getSlot() { return slot; }
    /**
     * When the clicked inventory is null, as for a click outside the window, this throws, where
     * Bukkit returns null.
     */
    public ItemStack getCurrentItem() { return clickedInventory.getItem(slot); }
    public InventoryAction getAction() { return action; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
