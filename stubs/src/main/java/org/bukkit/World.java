// Stand-in for Bukkit 1.20.4: a world of blocks (AIR until set) and entities.
package org.bukkit;

import java.util.*;
import org.bukkit.block.Block;
import org.bukkit.entity.*;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final Map<List<Integer>, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }
    public Item dropItem(Location location, ItemStack item) { return add(new Item(location, item)); }

    /**
     * Always makes an ArmorStand, whatever class is asked for, so any other class fails the cast,
     * unlike Bukkit, which spawns the requested type.
     */
    public <T extends Entity> T spawn(Location location, Class<T> type) {
        return type.cast(add(new ArmorStand(location)));
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), key -> new Block(this, x, y, z));
    }

    public Entity spawnEntity(Location location, EntityType type) {
        return add(type == EntityType.ARMOR_STAND ? new ArmorStand(location) : new Entity(location, type));
    }

    private <T extends Entity> T add(T entity) {
        entities.add(entity);
        return entity;
    }

    public List<Entity> getEntities() {
        entities.removeIf(Entity::isDead);
        return new ArrayList<>(entities);
    }
}
