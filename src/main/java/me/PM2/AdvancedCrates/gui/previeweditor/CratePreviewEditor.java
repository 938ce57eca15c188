/*
 * Builds a 54-slot editor whose first 52 slots mirror one page held by a CustomRewardDisplayer,
 * which owns all the page arrays; this class only passes clicks on to it. openMenu draws the
 * arrows, has the displayer fill page 0 and store the inventory, then opens it and registers the
 * menu, so the displayer has its inventory before any page turn or drop reaches it.
 */
package me.PM2.AdvancedCrates.gui.previeweditor;

import com.cryptomorin.xseries.XMaterial;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.gui.DragAndDrop;
import me.PM2.AdvancedCrates.gui.Menu;
import me.PM2.AdvancedCrates.inventory.InventoryBuilder;
import me.PM2.AdvancedCrates.rewards.ItemBuilder;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Edits the layout of a crate's rewards preview: slots 0 to 51 take items freely, 52 and 53 turn
 * the page. Closing saves every page.
 */
public class CratePreviewEditor extends Menu implements DragAndDrop {
    private final CustomRewardDisplayer customRewardDisplayer;

    public CratePreviewEditor(Player player, Crate crate) {
        super(MonthlyCrate.getInstance(), player, null, "&8Preview editor: " + crate.getName());
        this.customRewardDisplayer = new CustomRewardDisplayer(crate);
    }

    @Override
    public void openMenu() {
        InventoryBuilder ib = createDefault(54);
        // Slots 52 and 53 lie outside the 0 to 51 range the displayer copies, so turning pages
        // never overwrites the arrows.
        ib.setItem(52, new ItemBuilder(XMaterial.ARROW).setName("&ePrevious page").toItemStack());
        ib.setItem(53, new ItemBuilder(XMaterial.ARROW).setName("&eNext page").addLoreLine("&7A new page after the last").toItemStack());
        customRewardDisplayer.show(ib.getInventory(), 0);
        ib.open();
        putInMenu();
    }

    @Override
    public void manageClick(int slot) {
        // The displayer ignores -1 on page 0, and +1 past the last page adds an empty page.
        if (slot == 52) {
            customRewardDisplayer.turnPage(-1);
        } else if (slot == 53) {
            customRewardDisplayer.turnPage(1);
        }
    }

    /**
     * Puts a dragged item into a slot of the page.
     */
    public void manageClick(int slot, boolean place, ItemStack item) {
        // Drops on slot 52 or 53 are refused so the arrows stay; the clone keeps the page from
        // sharing the dragged stack.
        if (place && slot < 52) {
            customRewardDisplayer.getInventory().setItem(slot, item.clone());
        }
    }

    public CustomRewardDisplayer getCustomRewardDisplayer() {
        return customRewardDisplayer;
    }
}
