// Stand-in for Bukkit 1.20.4: an enchantment (only Unbreaking is needed).
package org.bukkit.enchantments;

public class Enchantment {
    public static final Enchantment DURABILITY = new Enchantment();
}
