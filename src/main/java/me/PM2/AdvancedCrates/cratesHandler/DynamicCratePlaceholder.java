package me.PM2.AdvancedCrates.cratesHandler;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

/**
 * The entity that stands for a crate whose display type is MOB or NPC. It is taken away while the
 * crate opens and placed back afterwards.
 */
public class DynamicCratePlaceholder {
    private final Map<Location, Entity> entities = new HashMap<>();

    public void place(Location location) {
        remove(location);
        entities.put(location, location.getWorld().spawnEntity(location.clone().add(0.5, 0, 0.5), EntityType.VILLAGER));
    }

    public void remove(Location location) {
        Entity entity = entities.remove(location);
        if (entity != null) entity.remove();
    }
}
