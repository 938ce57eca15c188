// Stand-in for Bukkit 1.20.4: a stack of items, with a tag store for the NBT-API stand-in.
package org.bukkit.inventory;

import java.util.*;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private short durability;
    private ItemMeta meta;
    private Map<String, Object> tags = new HashMap<>();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short damage) {
        this.type = type;
        this.amount = amount;
        this.durability = damage;
    }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public short getDurability() { return durability; }
    public void setDurability(short durability) { this.durability = durability; }
    /**
     * A stack given an empty meta reports true here, where Bukkit treats an empty meta as no meta
     * and reports false.
     */
    public boolean hasItemMeta() { return meta != null; }
    public Map<String, Object> getTags() { return tags; }

    public ItemMeta getItemMeta() {
        return type == Material.AIR ? null : meta == null ? new ItemMeta() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount, durability);
        copy.setItemMeta(meta);
        copy.tags = new HashMap<>(tags);
        return copy;
    }

    // No meta and an empty meta count as the same.
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(getItemMeta(), other.getItemMeta())
                && tags.equals(other.tags);
    }

    public boolean equals(Object object) {
        return object instanceof ItemStack other && isSimilar(other) && amount == other.amount;
    }

    public int hashCode() { return Objects.hash(type, amount, getItemMeta(), tags); }

    public String toString() {
        String name = meta == null ? "" : ", name=" + meta.getDisplayName() + ", lore=" + meta.getLore();
        return "ItemStack{" + type + " x " + amount + name + (tags.isEmpty() ? "" : ", tags=" + tags) + "}";
    }

    /**
     * Always writes amount, and writes name and lore as top-level keys, where Bukkit writes amount
     * only when it is not 1 and nests name and lore in a meta entry.
     */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        map.put("amount", amount);
        if (meta != null && meta.hasDisplayName()) {
            map.put("name", meta.getDisplayName());
        }
        if (meta != null && meta.hasLore()) {
            map.put("lore", meta.getLore());
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<String, Object> map) {
        Number amount = (Number) map.getOrDefault("amount", 1);
        ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")), amount.intValue());
        if (map.containsKey("name") || map.containsKey("lore")) {
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName((String) map.get("name"));
            meta.setLore((List<String>) map.get("lore"));
            item.setItemMeta(meta);
        }
        return item;
    }
}
