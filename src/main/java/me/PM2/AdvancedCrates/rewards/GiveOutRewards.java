package me.PM2.AdvancedCrates.rewards;

import java.util.List;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.cratesHandler.Crate;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * The won rewards of an opening, queued in the crate under the opening's id at the time they were
 * won. On the next tick they are given and leave the queue.
 */
public class GiveOutRewards extends BukkitRunnable {
    private final String id;
    private final Player player;
    private final List<Reward> rewards;
    private final Crate crate;

    public GiveOutRewards(String id, Player player, List<Reward> rewards, long time, Crate crate) {
        this.id = id;
        this.player = player;
        this.rewards = rewards;
        this.crate = crate;
        runTask(MonthlyCrate.getInstance());
    }

    @Override
    public void run() {
        for (Reward reward : rewards) {
            reward.giveReward(player, crate, 0);
        }
        crate.getRewardsGiveQueue().remove(id);
    }
}
