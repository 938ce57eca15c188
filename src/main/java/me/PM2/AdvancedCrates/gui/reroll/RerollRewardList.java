package me.PM2.AdvancedCrates.gui.reroll;

import java.util.List;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.gui.Menu;
import me.PM2.AdvancedCrates.inventory.InventoryBuilder;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;
import me.PM2.AdvancedCrates.rewards.Reward;

import org.bukkit.entity.Player;

/**
 * Shows the won rewards from the claim menu. Closing it goes back to the claim menu.
 */
public class RerollRewardList extends Menu {
    private final List<Reward> rewards;
    private final PlayerData pData;

    public RerollRewardList(Player pl, Menu previousMenu, String name, Crate crate, List<Reward> rewards, PlayerData pData) {
        super(MonthlyCrate.getInstance(), pl, previousMenu, name);
        this.rewards = rewards;
        this.pData = pData;
    }

    @Override
    public void openMenu() {
        InventoryBuilder ib = createDefault(Math.max(9, (rewards.size() + 8) / 9 * 9));
        for (int i = 0; i < rewards.size(); i++) {
            ib.setItem(i, rewards.get(i).getReward());
        }
        ib.open();
        putInMenu();

        // Set once the claim menu's inventory is closed, so the listener takes this close for
        // the way back.
        pData.setInCratesClaimMenu(true);
        pData.setInCratesClaimMenuRewardList(true);
    }

    @Override
    public void manageClick(int slot) {
    }
}
