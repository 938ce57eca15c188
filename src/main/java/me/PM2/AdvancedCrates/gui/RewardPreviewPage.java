/*
 * Shows one page of a crate's saved preview as a 54-slot chest. open fills slots 0 to 51 from the
 * page array, tags each item with the AMC and AMC.Reward flags, adds arrows in slots 52 and 53
 * when there is more than one page, and records itself as the player's last page in PlayerData.
 * handleInput turns a click on an arrow into a new page object opened at the neighbouring index.
 */
package me.PM2.AdvancedCrates.gui;

import com.cryptomorin.xseries.XMaterial;

import java.util.List;

import de.tr7zw.advancedcrates.nbtapi.NBTItem;
import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;
import me.PM2.AdvancedCrates.rewards.ItemBuilder;
import me.PM2.AdvancedCrates.utils.Common;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * One page of a crate's rewards preview: 52 reward items, then the previous and next page buttons.
 * The items are tagged so that the listener takes them away from anyone who gets one out.
 */
public class RewardPreviewPage {
    private final Crate crate;
    private final List<ItemStack[]> pages;
    /**
     * Zero-based index into pages; the title shows it plus one, so index 0 of 3 pages reads 1/3.
     */
    private final int page;

    public RewardPreviewPage(Crate crate, List<ItemStack[]> pages, int page) {
        this.crate = crate;
        this.pages = pages;
        this.page = page;
    }

    public void open(Player player) {
        Inventory inventory = Bukkit.createInventory(null, 54, Common.colorize("&8" + crate.getName() + " rewards " + (page + 1) + "/" + pages.size()));
        for (int slot = 0; slot < 52; slot++) {
            if (pages.get(page)[slot] != null) {
                NBTItem nbti = new NBTItem(pages.get(page)[slot]);
                nbti.setBoolean("AMC", true);
                nbti.setBoolean("AMC.Reward", true);
                inventory.setItem(slot, nbti.getItem());
            }
        }
        if (pages.size() > 1) {
            inventory.setItem(52, new ItemBuilder(XMaterial.ARROW).setName("&ePrevious page").toItemStack());
            inventory.setItem(53, new ItemBuilder(XMaterial.ARROW).setName("&eNext page").toItemStack());
        }
        player.openInventory(inventory);
        PlayerData pd = PlayerData.get(MonthlyCrate.getInstance(), player.getUniqueId());
        // The player is marked as in the reward menu only after the inventory has been opened.
        pd.setInRewardMenu(true);
        pd.setLastPage(this);
    }

    public void handleInput(Player player, int slot) {
        // Clicks past either end do nothing: slot 52 on page 0, or slot 53 on the last page.
        if (slot == 52 && page > 0) {
            new RewardPreviewPage(crate, pages, page - 1).open(player);
        } else if (slot == 53 && page < pages.size() - 1) {
            new RewardPreviewPage(crate, pages, page + 1).open(player);
        }
    }
}
