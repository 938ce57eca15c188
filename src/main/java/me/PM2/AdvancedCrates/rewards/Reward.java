package me.PM2.AdvancedCrates.rewards;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.utils.Common;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * One reward of a crate: the item that shows it, the commands that give it, an optional item that
 * is handed over, and the bounds of its random number.
 */
public class Reward {
    private final String path;
    private final ItemStack reward, configuratedItem;
    private final List<String> commands;
    private final boolean giveConfiguratedItem, randomNumberDoubleValue;
    private final double randomNumberMin, randomNumberMax;

    public Reward(String path, ItemStack reward, List<String> commands, boolean giveConfiguratedItem, ItemStack configuratedItem, double randomNumberMin, double randomNumberMax, boolean randomNumberDoubleValue) {
        this.path = path;
        this.reward = reward;
        this.commands = commands;
        this.giveConfiguratedItem = giveConfiguratedItem;
        this.configuratedItem = configuratedItem;
        this.randomNumberMin = randomNumberMin;
        this.randomNumberMax = randomNumberMax;
        this.randomNumberDoubleValue = randomNumberDoubleValue;
    }

    /**
     * Gives this reward unless its permission is missing: the item goes into the inventory, or to
     * the ground when it is full; the commands run on the console after the delay in ticks; the
     * messages go to the player and the broadcasts to everyone online.
     */
    public void giveReward(Player player, Crate crate, int delay) {
        String permission = crate.getPathPermissions().get(path);
        if (permission != null && !permission.isEmpty() && !player.hasPermission(permission)) return;
        if (giveConfiguratedItem) {
            if (player.getInventory().firstEmpty() == -1)
                player.getWorld().dropItem(player.getLocation(), getConfiguratedItem());
            else
                player.getInventory().addItem(getConfiguratedItem());
        }
        double randomNumber = drawRandomNumber();
        for (String command : commands) {
            if (command.contains("%new_random_number%") || command.contains("{new_random_number}")) {
                randomNumber = drawRandomNumber();
            }
            String newNumber = Long.toString((long) randomNumber);
            String line = fill(command, player, randomNumber).replace("{new_random_number}", newNumber).replace("%new_random_number%", newNumber);
            Bukkit.getScheduler().runTaskLater(MonthlyCrate.getInstance(), () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line), delay);
        }
        for (String message : crate.getPathMessagesToPlayer().get(path)) {
            Common.tell(player, fill(message, player, randomNumber));
        }
        for (Player online : Bukkit.getOnlinePlayers()) {
            for (String message : crate.getPathBroadcastMessagesToPlayers().get(path)) {
                Common.tell(online, fill(message, player, randomNumber));
            }
        }
    }

    /**
     * A number from min to max, whole unless the reward asks for a double. Without both bounds it
     * is 1; with min above max the error is noted and the number is min.
     */
    private double drawRandomNumber() {
        if (randomNumberMin == 0 || randomNumberMax == 0) return 1;
        if (randomNumberMin > randomNumberMax) {
            MonthlyCrate.Errors.add("A Reward which path is ''" + path + "'' RandomNumberMin is bigger than RandomNumberMax, please fix this, otherwise randomNumber will always be RandomNumberMin.");
            return randomNumberMin;
        }
        if (randomNumberMin < 0 || randomNumberMin == randomNumberMax) return randomNumberMin;
        if (randomNumberDoubleValue) return ThreadLocalRandom.current().nextDouble(randomNumberMin, randomNumberMax + 0.01);
        return ThreadLocalRandom.current().nextLong((long) randomNumberMin, (long) randomNumberMax + 1);
    }

    private String fill(String text, Player player, double randomNumber) {
        return text.replace("%player%", player.getName()).replace("%player_name%", player.getName()).replace("{player_name}", player.getName())
                .replace("{random_number}", randomNumberDoubleValue ? Double.toString(randomNumber) : Long.toString((long) randomNumber));
    }

    public String getPath() {
        return path;
    }

    /**
     * A copy of the item that shows this reward.
     */
    public ItemStack getReward() {
        return reward.clone();
    }

    public ItemStack getConfiguratedItem() {
        return configuratedItem.clone();
    }

    public List<String> getCommands() {
        return commands;
    }

    public boolean isGiveConfiguratedItem() {
        return giveConfiguratedItem;
    }

    public double getRandomNumberMin() {
        return randomNumberMin;
    }

    public double getRandomNumberMax() {
        return randomNumberMax;
    }

    public boolean isRandomNumberDoubleValue() {
        return randomNumberDoubleValue;
    }
}
