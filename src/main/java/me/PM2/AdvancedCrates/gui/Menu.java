package me.PM2.AdvancedCrates.gui;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.inventory.InventoryBuilder;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;

import org.bukkit.entity.Player;

/**
 * A menu of the plugin shown to one player. While it is the player's open menu, clicks in its
 * inventory reach manageClick.
 */
public abstract class Menu {
    protected final MonthlyCrate plugin;
    protected final Player player;
    protected final Menu previousMenu;
    protected final String title;
    //Set while the menu waits for the player to type an answer in chat.
    protected boolean inInputMenu = false;

    public Menu(MonthlyCrate plugin, Player player, Menu previousMenu, String title) {
        this.plugin = plugin;
        this.player = player;
        this.previousMenu = previousMenu;
        this.title = title;
    }

    public abstract void openMenu();

    public void handleClick(int slot) {
    }

    public abstract void manageClick(int slot);

    /**
     * Takes what the player typed for a prompt; menus that ask nothing take nothing.
     */
    public boolean handleInput(String prompt, String message) {
        return false;
    }

    public InventoryBuilder createDefault(int size) {
        return new InventoryBuilder(player, size, title);
    }

    public void putInMenu() {
        PlayerData.get(plugin, player.getUniqueId()).setOpenMenu(this);
    }

    /**
     * Goes back to the previous menu; without one the player leaves the menu.
     */
    public void up() {
        if (previousMenu != null) {
            previousMenu.openMenu();
        } else {
            PlayerData.get(plugin, player.getUniqueId()).setOpenMenu(null);
            player.closeInventory();
        }
    }

    public boolean isInInputMenu() {
        return inInputMenu;
    }
}
