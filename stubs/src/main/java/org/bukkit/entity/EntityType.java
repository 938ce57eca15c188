// Stand-in for Bukkit 1.20.4: kinds of entity.
package org.bukkit.entity;

public enum EntityType {
    ARMOR_STAND, DROPPED_ITEM, PLAYER, VILLAGER
}
