/*
 * Wraps one ItemStack and its ItemMeta: the setters change the meta and a local lore list, and
 * toItemStack writes them onto the item. Nothing reaches the item before toItemStack, and because
 * it returns the same stack each time, edits made afterwards and another toItemStack call change
 * the item already handed out.
 */
package me.PM2.AdvancedCrates.rewards;

import com.cryptomorin.xseries.XMaterial;

import java.util.ArrayList;
import java.util.List;

import me.PM2.AdvancedCrates.utils.Common;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds a menu or reward item: name, lore lines (colour codes with &amp;) and glow.
 */
public class ItemBuilder {
    private final ItemStack item;
    private final ItemMeta meta;
    private final List<String> lore = new ArrayList<>();

    public ItemBuilder(XMaterial material) {
        this.item = material.parseItem();
        this.meta = item.getItemMeta();
    }

    public ItemBuilder setName(String name) {
        meta.setDisplayName(Common.colorize(name));
        return this;
    }

    public ItemBuilder setLore(String line) {
        lore.clear();
        return addLoreLine(line);
    }

    public ItemBuilder addLoreLine(String line) {
        lore.add(Common.colorize(line));
        return this;
    }

    /**
     * Adds the text as lore lines of at most width characters, each starting with the prefix.
     */
    public ItemBuilder addAutomaticLore(String prefix, int width, String text) {
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            // A break happens only when the line already has text, so a word longer than width
            // gets a line of its own. For example, width 10 and "a bb ccc dddd" give "a bb ccc"
            // (8) and then "dddd"; the width does not count the prefix.
            if (line.length() > 0 && line.length() + 1 + word.length() > width) {
                addLoreLine(prefix + line);
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        return addLoreLine(prefix + line);
    }

    public ItemBuilder setGlow(boolean glow) {
        if (glow) {
            // A hidden enchantment gives the glow; passing false does not remove a glow added
            // earlier.
            meta.addEnchant(Enchantment.DURABILITY, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        return this;
    }

    public ItemStack toItemStack() {
        // With no lore lines, the meta's existing lore is left as it is.
        if (!lore.isEmpty()) meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }
}
