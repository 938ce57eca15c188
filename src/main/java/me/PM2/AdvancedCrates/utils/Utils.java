package me.PM2.AdvancedCrates.utils;

import java.util.List;

import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.rewards.Reward;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Utils {

    /**
     * The name the game gives an item without a custom one, e.g. "Diamond Sword".
     */
    public static String getDefaultItemName(ItemStack item) {
        StringBuilder name = new StringBuilder();
        for (String word : item.getType().name().toLowerCase().split("_")) {
            name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    public static String toChatColor(String text) {
        return Common.colorize(text);
    }

    /**
     * Tools are held by the handle: swords, axes, pickaxes, shovels and hoes.
     */
    public static boolean checkIfContainsTools(Material material) {
        return material.name().matches(".*_(SWORD|AXE|PICKAXE|SHOVEL|HOE)");
    }

    /**
     * Items that are held in the hand rather than worn as a block.
     */
    public static boolean checkIfContainsItems(Material material) {
        return !material.isBlock();
    }

    /**
     * Sends the crate's final messages to everyone online. All but the last reward fill
     * {Reward:n}, or the only one fills {Reward:1}; the last fills {Reward:best} when the crate has
     * best prizes.
     */
    public static void sendFinalMessages(Crate crate, List<Reward> rewards, Player player) {
        for (String finalMessage : crate.getFinalMessages()) {
            String message = finalMessage.replace("%player%", player.getName()).replace("%player_name%", player.getName()).replace("{player_name}", player.getName());
            for (int j = 0; j < (rewards.size() > 1 ? rewards.size() - 1 : rewards.size()); j++) {
                message = fillReward(message, Integer.toString(j + 1), rewards.get(j).getReward());
            }
            if (crate.hasBestPrizes() && !rewards.isEmpty()) {
                message = fillReward(message, "best", rewards.get(rewards.size() - 1).getReward());
            }
            for (Player online : Bukkit.getOnlinePlayers()) {
                Common.tell(online, message);
            }
        }
    }

    private static String fillReward(String message, String key, ItemStack item) {
        String name = item.getItemMeta().getDisplayName().isEmpty() ? getDefaultItemName(item) : item.getItemMeta().getDisplayName();
        return message.replace("{Reward:" + key + "}", Common.removeColors(Common.colorize(name))).replace("{ColoredReward:" + key + "}", Common.colorize(name));
    }
}
