/*
 * Moves one won reward's stand into its slot in the row of winnings and labels it. The constructor
 * works out a per-run offset from the stand's current place to the target. Runs 1 to 10 each move
 * the stand by that offset; the eleventh run shows the name and plays the win sound. In packet
 * mode the PacketHologram is moved directly and resent to viewers on every run; otherwise the real
 * stands are moved on the main thread through the scheduler.
 */
package me.PM2.AdvancedCrates.animations.contraband;

import me.PM2.AdvancedCrates.ArmorStands;
import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.hologramHandler.PacketHologram;
import me.PM2.AdvancedCrates.rewards.Reward;
import me.PM2.AdvancedCrates.utils.RepeatingTaskHelper;
import me.PM2.AdvancedCrates.utils.Utils;
import me.PM2.HologramPackets.INMSHandler;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * One won reward of the Contraband animation: its stand moves in ten runs from its orbit to its
 * place in the row of won rewards under the chest, then shows the reward's name until the
 * animation ends.
 */
public class ContrabandAnimationRewardFinal implements Runnable {
    /**
     * Number of runs the move takes; each run covers a tenth of the distance.
     */
    private static final int STEPS = 10;
    private final RepeatingTaskHelper taskHelper;
    private final Crate crate;
    private final Player player;
    private final PacketHologram holo;
    private final Location block;
    private final ArmorStands holoReal, nameStand;
    private final int soundHearingDistance;
    private final String name;
    private final double stepX, stepY, stepZ;
    private int step = 0;

    public ContrabandAnimationRewardFinal(RepeatingTaskHelper taskHelper, Crate crate, Player player, PacketHologram holo, Reward reward, int total, int index, INMSHandler handler, Location block, ArmorStands holoReal, ArmorStands nameStand, int soundHearingDistance) {
        this.taskHelper = taskHelper;
        this.crate = crate;
        this.player = player;
        this.holo = holo;
        this.block = block;
        this.holoReal = holoReal;
        this.nameStand = nameStand;
        this.soundHearingDistance = soundHearingDistance;
        taskHelper.register(null, this, holo, holoReal, reward);
        ItemStack item = reward.getReward();
        this.name = item.getItemMeta().hasDisplayName() ? item.getItemMeta().getDisplayName() : Utils.getDefaultItemName(item);
        Location start = holo != null ? holo.getLocation() : holoReal.getStand().getLocation();
        // Side by side, 1.2 blocks apart, centred on the block and 1.5 blocks below the chest.
        Location target = block.clone().add(0.5 + (index - (total - 1) / 2d) * 1.2, (double) MonthlyCrate.defaultConfig.get("Contraband_Height") - 1.5, 0.5);
        // Worked offsets for the target: with total 3, indexes 0, 1 and 2 sit at x offsets -1.2, 0
        // and 1.2 from the block centre; with total 2, at -0.6 and 0.6. Each step is a tenth of
        // the gap, so ten steps add up to the whole move.
        this.stepX = (target.getX() - start.getX()) / STEPS;
        this.stepY = (target.getY() - start.getY()) / STEPS;
        this.stepZ = (target.getZ() - start.getZ()) / STEPS;
    }

    @Override
    public void run() {
        // Each step is added to wherever the stand is now, not recomputed from the start.
        if (step < STEPS) {
            step++;
            if (holo != null) {
                holo.teleport(holo.getLocation().clone().add(stepX, stepY, stepZ));
                holo.createTeleportPacket();
            } else {
                // Real entities are teleported on the main thread; the name stand is moved onto
                // the item stand each time so the label travels with the item.
                Bukkit.getScheduler().runTask(MonthlyCrate.getInstance(), () -> {
                    holoReal.getStand().teleport(holoReal.getStand().getLocation().add(stepX, stepY, stepZ));
                    nameStand.getStand().teleport(holoReal.getStand().getLocation());
                });
            }
        } else if (step++ == STEPS) {
            if (holo != null) {
                holo.setName(name);
            } else {
                Bukkit.getScheduler().runTask(MonthlyCrate.getInstance(), () -> {
                    nameStand.getStand().setCustomName(name);
                    nameStand.getStand().setCustomNameVisible(true);
                });
            }
            ContrabandAnimationReward.playSound("Contraband_Animation_Sounds.On_Reward_Won", crate, player, block, soundHearingDistance);
        }
        // Sent on every run, including after the move ends, so players who come into range later
        // still receive the hologram.
        if (holo != null) ContrabandAnimationReward.sendPackets(crate, player, block, holo, taskHelper);
    }

    /**
     * Ends the reward's display; stands in the world are removed.
     */
    public void clear() {
        // Cancelling first stops any further runs before the stands are removed.
        Bukkit.getScheduler().cancelTask(taskHelper.getTaskID());
        if (holoReal != null) {
            Bukkit.getScheduler().runTask(MonthlyCrate.getInstance(), () -> {
                holoReal.clear();
                nameStand.clear();
            });
        }
    }
}
