// Stand-in for Bukkit 1.20.4: the materials that the plugin and XSeries use.
package org.bukkit;

public enum Material {
    // The block materials come first, up to RED_STAINED_GLASS_PANE.
    AIR, STONE, CHEST, ENDER_CHEST, PLAYER_HEAD, GREEN_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, ARROW, DIAMOND,
    EMERALD, GOLD_INGOT, IRON_INGOT, DIAMOND_SWORD, TRIPWIRE_HOOK, EXPERIENCE_BOTTLE, NAME_TAG, PAPER, GOLDEN_APPLE;

    public boolean isBlock() { return ordinal() <= RED_STAINED_GLASS_PANE.ordinal(); }

    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }
}
