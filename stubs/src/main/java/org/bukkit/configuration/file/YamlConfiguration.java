// Stand-in for Bukkit 1.20.4: YAML files, where an ItemStack is a map tagged "==".
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.*;

@SuppressWarnings("unchecked")
public class YamlConfiguration extends FileConfiguration {
    private static final String ITEM_CLASS = "org.bukkit.inventory.ItemStack";

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                if (convert(new Yaml().load(reader), false) instanceof Map<?, ?> map) {
                    config.values.putAll((Map<String, Object>) map);
                }
            } catch (IOException e) {
                // A read failure throws here and a YAML error propagates, whereas Bukkit logs
                // either one and returns the configuration empty.
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }

    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(convert(values, true));
    }

    // Copies maps and lists, turning ItemStacks into tagged maps (saving) or back (loading).
    private static Object convert(Object value, boolean saving) {
        if (saving && value instanceof ItemStack item) {
            Map<String, Object> map = new LinkedHashMap<>(Map.of("==", ITEM_CLASS));
            map.putAll(item.serialize());
            return map;
        }
        // Only ItemStack maps are rebuilt here, whereas Bukkit rebuilds any registered
        // serializable class named by the "==" key.
        if (!saving && value instanceof Map<?, ?> map && ITEM_CLASS.equals(map.get("=="))) {
            return ItemStack.deserialize((Map<String, Object>) map);
        }
        if (value instanceof Map<?, ?> map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            map.forEach((key, inner) -> copy.put(String.valueOf(key), convert(inner, saving)));
            return copy;
        }
        if (value instanceof List<?> list) {
            List<Object> copy = new ArrayList<>();
            list.forEach(inner -> copy.add(convert(inner, saving)));
            return copy;
        }
        return value;
    }
}
