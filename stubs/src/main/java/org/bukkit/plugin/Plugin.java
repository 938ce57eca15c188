// Stand-in for Bukkit 1.20.4: a plugin.
package org.bukkit.plugin;

public interface Plugin {
}
