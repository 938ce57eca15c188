package me.PM2.AdvancedCrates.gui.previeweditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.rewards.Reward;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * The pages of a crate's rewards preview while they are edited: the page on show lives in the
 * editor's inventory, the others here.
 */
public class CustomRewardDisplayer {
    private final Crate crate;
    private final List<ItemStack[]> pages = new ArrayList<>();
    private Inventory inventory;
    private int page;

    public CustomRewardDisplayer(Crate crate) {
        this.crate = crate;
        getPreviewPages(crate).forEach(items -> pages.add(items.clone()));
    }

    /**
     * The saved layout of the crate's preview, or else its reward items in order, 52 to a page.
     */
    public static List<ItemStack[]> getPreviewPages(Crate crate) {
        if (!crate.getPreviewPages().isEmpty()) return crate.getPreviewPages();
        List<ItemStack[]> pages = new ArrayList<>();
        pages.add(new ItemStack[52]);
        List<Reward> rewards = crate.getRewards();
        for (int i = 0; i < rewards.size(); i++) {
            if (i / 52 == pages.size()) pages.add(new ItemStack[52]);
            pages.get(i / 52)[i % 52] = rewards.get(i).getReward();
        }
        return pages;
    }

    public void show(Inventory inventory, int page) {
        this.inventory = inventory;
        this.page = page;
        for (int slot = 0; slot < 52; slot++) {
            inventory.setItem(slot, pages.get(page)[slot]);
        }
    }

    /**
     * Shows the page before or after the one on show; past the last comes a new empty page.
     */
    public void turnPage(int by) {
        if (page + by < 0) return;
        keepOpenPage();
        if (page + by == pages.size()) pages.add(new ItemStack[52]);
        show(inventory, page + by);
    }

    private void keepOpenPage() {
        for (int slot = 0; slot < 52; slot++) {
            pages.get(page)[slot] = inventory.getItem(slot);
        }
    }

    /**
     * Makes every page that holds an item the crate's preview layout and writes it into config.yml.
     */
    public void saveAllPages() {
        keepOpenPage();
        pages.removeIf(items -> Arrays.stream(items).allMatch(Objects::isNull));
        crate.getPreviewPages().clear();
        crate.getPreviewPages().addAll(pages);
        FileConfiguration config = MonthlyCrate.getInstance().getConfig();
        String path = "Crates." + crate.getName() + ".Preview";
        config.set(path, null);
        for (int p = 0; p < pages.size(); p++) {
            for (int slot = 0; slot < 52; slot++) {
                if (pages.get(p)[slot] != null) config.set(path + "." + p + "." + slot, pages.get(p)[slot]);
            }
        }
        MonthlyCrate.getInstance().saveConfig();
    }

    public Inventory getInventory() {
        return inventory;
    }
}
