// Stand-in for Bukkit 1.20.4: base of all events.
package org.bukkit.event;

public abstract class Event {
}
