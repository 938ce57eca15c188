// Stand-in for Bukkit 1.20.4: a player who may be offline.
package org.bukkit;

public interface OfflinePlayer {
    java.util.UUID getUniqueId();
    String getName();
    boolean isOnline();
}
