// Stand-in for Bukkit 1.20.4: a view over nested maps, addressed by dot-separated paths.
package org.bukkit.configuration;

import java.util.*;
import org.bukkit.inventory.ItemStack;

@SuppressWarnings("unchecked")
public class ConfigurationSection {
    private final String name;
    protected final Map<String, Object> values;

    protected ConfigurationSection(String name, Map<String, Object> values) {
        this.name = name;
        this.values = values;
    }

    // The map that holds the path's last part (made on the way when asked to), or null.
    private Map<String, Object> parent(String path, boolean create) {
        Map<String, Object> map = values;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1 && map != null; i++) {
            if (create && !(map.get(parts[i]) instanceof Map)) {
                map.put(parts[i], new LinkedHashMap<String, Object>());
            }
            map = map.get(parts[i]) instanceof Map<?, ?> next ? (Map<String, Object>) next : null;
        }
        return map;
    }

    private static String last(String path) { return path.substring(path.lastIndexOf('.') + 1); }
    /**
     * Always only the top-level keys, as deep is ignored, unlike Bukkit, where deep true also
     * lists nested paths.
     */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(values.keySet()); }
    public boolean contains(String path) { return get(path) != null; }
    public Object get(String path) { return get(path, null); }
    public String getString(String path) { return getString(path, null); }
    public int getInt(String path) { return getInt(path, 0); }
    public double getDouble(String path) { return getDouble(path, 0); }
    public boolean getBoolean(String path) { return getBoolean(path, false); }
    public boolean isList(String path) { return get(path) instanceof List; }
    public boolean isConfigurationSection(String path) { return getConfigurationSection(path) != null; }
    public String getName() { return name; }

    public Object get(String path, Object fallback) {
        Map<String, Object> parent = parent(path, false);
        Object value = parent == null ? null : parent.get(last(path));
        // Any stored Map comes back as a section here, even one put with set, whereas Bukkit
        // returns a Map stored by set as a plain Map.
        if (value instanceof Map) {
            return new ConfigurationSection(last(path), (Map<String, Object>) value);
        }
        return value == null ? fallback : value;
    }

    public String getString(String path, String fallback) {
        Object value = get(path);
        return value == null ? fallback : value.toString();
    }

    public int getInt(String path, int fallback) {
        return get(path) instanceof Number number ? number.intValue() : fallback;
    }

    public double getDouble(String path, double fallback) {
        return get(path) instanceof Number number ? number.doubleValue() : fallback;
    }

    public boolean getBoolean(String path, boolean fallback) {
        return get(path) instanceof Boolean value ? value : fallback;
    }

    public List<String> getStringList(String path) {
        List<String> strings = new ArrayList<>();
        // Every element is added, a null as "null", whereas Bukkit keeps only strings and
        // primitive wrappers.
        if (get(path) instanceof List<?> list) {
            list.forEach(item -> strings.add(String.valueOf(item)));
        }
        return strings;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public ItemStack getItemStack(String path) {
        return get(path) instanceof ItemStack item ? item : null;
    }

    public void set(String path, Object value) {
        Map<String, Object> parent = parent(path, true);
        if (value == null) {
            parent.remove(last(path));
        } else {
            parent.put(last(path), value instanceof ConfigurationSection section ? section.values : value);
        }
    }
}
