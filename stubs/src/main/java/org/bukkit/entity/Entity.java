// Stand-in for Bukkit 1.20.4: an entity in a world.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.*;

public class Entity {
    private final UUID uniqueId = UUID.randomUUID();
    private final EntityType type;
    private Location location;
    private boolean dead, customNameVisible;
    private String customName;

    public Entity(Location location, EntityType type) {
        this.location = location.clone();
        this.type = type;
    }

    public Location getLocation() { return location.clone(); }
    public void remove() { dead = true; }
    public boolean isDead() { return dead; }
    public World getWorld() { return location.getWorld(); }
    public UUID getUniqueId() { return uniqueId; }
    public EntityType getType() { return type; }
    public void setCustomName(String customName) { this.customName = customName; }
    public String getCustomName() { return customName; }
    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    // Nothing falls here: the stand-in has no physics.
    public void setGravity(boolean gravity) { }

    /**
     * Always moves the entity and returns true, even after remove, whereas Bukkit returns false
     * for a removed entity.
     */
    public boolean teleport(Location location) {
        this.location = location.clone();
        return true;
    }
}
