package me.PM2.AdvancedCrates;

import org.bukkit.entity.ArmorStand;

/**
 * An armor stand of an animation played with real entities.
 */
public class ArmorStands {
    private final ArmorStand stand;

    public ArmorStands(ArmorStand stand) {
        this.stand = stand;
    }

    public ArmorStand getStand() {
        return stand;
    }

    /**
     * Takes the stand out of the world.
     */
    public void clear() {
        if (!stand.isDead()) stand.remove();
    }
}
