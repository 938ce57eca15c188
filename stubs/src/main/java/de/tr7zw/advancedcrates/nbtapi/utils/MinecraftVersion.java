// Stand-in for the NBT-API library: server versions, read from Bukkit.getVersion().
package de.tr7zw.advancedcrates.nbtapi.utils;

import java.util.List;
import org.bukkit.Bukkit;

public enum MinecraftVersion {
    MC1_20_R2("1.20.2"), MC1_20_R3("1.20.3", "1.20.4"), MC1_20_R4("1.20.5", "1.20.6"), MC1_21_R1("1.21", "1.21.1");

    private final List<String> versions;

    MinecraftVersion(String... versions) {
        this.versions = List.of(versions);
    }

    // A version not listed counts as newer than all.
    public static boolean isOlderOrEqualThanVersion(MinecraftVersion version) {
        String text = Bukkit.getVersion();
        String running = text.substring(text.indexOf("(MC: ") + 5, text.lastIndexOf(')'));
        for (MinecraftVersion candidate : values()) {
            if (candidate.versions.contains(running)) {
                return candidate.ordinal() <= version.ordinal();
            }
        }
        return version == MC1_21_R1;
    }
}
