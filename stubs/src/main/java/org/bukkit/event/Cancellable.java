// Stand-in for Bukkit 1.20.4: an event that handlers may cancel.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancelled);
}
