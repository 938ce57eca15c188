// Stand-in for Bukkit 1.20.4: marks a class holding event handlers.
package org.bukkit.event;

public interface Listener {
}
