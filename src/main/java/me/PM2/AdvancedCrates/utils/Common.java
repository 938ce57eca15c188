package me.PM2.AdvancedCrates.utils;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * Colour codes and messages.
 */
public class Common {

    /**
     * Turns &amp; colour codes into chat colours.
     */
    public static String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    public static String removeColors(String text) {
        return ChatColor.stripColor(text);
    }

    public static void tell(CommandSender sender, String message) {
        sender.sendMessage(colorize(message));
    }
}
