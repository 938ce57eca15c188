// Stand-in for Bukkit 1.20.4: the sounds that the plugin uses.
package org.bukkit;

public enum Sound {
    BLOCK_CHEST_CLOSE, BLOCK_ENDER_CHEST_OPEN, ENTITY_ITEM_PICKUP, ENTITY_PLAYER_LEVELUP
}
