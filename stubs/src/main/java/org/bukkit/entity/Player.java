// Stand-in for Bukkit 1.20.4: an online player that records what it was sent.
package org.bukkit.entity;

import java.util.*;
import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.*;
import org.bukkit.inventory.*;

public class Player extends HumanEntity implements OfflinePlayer, CommandSender {
    private final Set<String> permissions = new HashSet<>();
    private final List<String> messages = new ArrayList<>();
    private final List<BlockChange> blockChanges = new ArrayList<>();
    private final List<PlayedSound> sounds = new ArrayList<>();
    private final List<Object> receivedPackets = new ArrayList<>();

    public record BlockChange(Location location, Material material, byte data) {
    }

    public record PlayedSound(Location location, Sound sound, float volume, float pitch) {
    }

    public Player(String name, Location location) {
        super(name, location);
    }

    /**
     * Always true, as no player ever leaves in this stub, unlike Bukkit, where a player who has
     * quit reports false.
     */
    public boolean isOnline() { return true; }
    /**
     * Only permissions given with addPermission count here, whereas Bukkit also grants them
     * through operator status and plugin.yml defaults.
     */
    public boolean hasPermission(String permission) { return permissions.contains(permission); }
    public void addPermission(String permission) { permissions.add(permission); }
    public void sendMessage(String message) { messages.add(message); }
    public boolean performCommand(String command) { return Bukkit.dispatchCommand(this, command); }
    public List<String> getMessages() { return messages; }
    public List<BlockChange> getBlockChanges() { return blockChanges; }
    public List<PlayedSound> getSounds() { return sounds; }
    public List<Object> getReceivedPackets() { return receivedPackets; }
    public InventoryClickEvent click(int rawSlot) { return click(rawSlot, InventoryAction.PICKUP_ALL); }

    public void sendBlockChange(Location location, Material material, byte data) {
        blockChanges.add(new BlockChange(location.clone(), material, data));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.add(new PlayedSound(location.clone(), sound, volume, pitch));
    }

    public InventoryClickEvent click(int rawSlot, InventoryAction action) {
        InventoryView view = getOpenInventory();
        Inventory clicked = inventoryAt(view, rawSlot);
        InventoryClickEvent event = new InventoryClickEvent(view, clicked, slotOf(view, rawSlot), action);
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }

    public InventoryDragEvent drag(Map<Integer, ItemStack> newItemsByRawSlot) {
        InventoryView view = getOpenInventory();
        Set<Integer> inventorySlots = new HashSet<>();
        newItemsByRawSlot.keySet().forEach(rawSlot -> inventorySlots.add(slotOf(view, rawSlot)));
        InventoryDragEvent event = new InventoryDragEvent(view, newItemsByRawSlot, inventorySlots);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            newItemsByRawSlot.forEach((rawSlot, item) -> {
                inventoryAt(view, rawSlot).setItem(slotOf(view, rawSlot), item);
            });
        }
        return event;
    }

    private static Inventory inventoryAt(InventoryView view, int rawSlot) {
        return rawSlot < view.getTopInventory().getSize() ? view.getTopInventory() : view.getBottomInventory();
    }

    private static int slotOf(InventoryView view, int rawSlot) {
        return rawSlot - (rawSlot < view.getTopInventory().getSize() ? 0 : view.getTopInventory().getSize());
    }
}
