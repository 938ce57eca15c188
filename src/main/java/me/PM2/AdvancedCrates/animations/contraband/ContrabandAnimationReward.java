package me.PM2.AdvancedCrates.animations.contraband;

import com.cryptomorin.xseries.XSound;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.PM2.AdvancedCrates.ArmorStands;
import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.hologramHandler.PacketHologram;
import me.PM2.AdvancedCrates.rewards.Reward;
import me.PM2.AdvancedCrates.utils.RepeatingTaskHelper;
import me.PM2.AdvancedCrates.utils.SoundData;
import me.PM2.HologramPackets.INMSHandler;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * One floating reward of the Contraband animation. Its stand holds the reward item and moves one
 * step along its orbit round the chest each run, until the reward is removed or its final step
 * takes the stand over.
 */
public class ContrabandAnimationReward implements Runnable {
    private final RepeatingTaskHelper taskHelper;
    private final Crate crate;
    private final Player player;
    private final PacketHologram holo;
    private final List<Location> orbit;
    private final Location block;
    private final INMSHandler handler;
    private final ArmorStands stand;
    private final int soundHearingDistance;
    private int step = 0;

    public ContrabandAnimationReward(RepeatingTaskHelper taskHelper, Crate crate, Player player, PacketHologram holo, List<Location> orbit, Location block, Reward reward, INMSHandler handler, ArmorStands stand, int soundHearingDistance) {
        this.taskHelper = taskHelper;
        this.crate = crate;
        this.player = player;
        this.holo = holo;
        this.orbit = orbit;
        this.block = block;
        this.handler = handler;
        this.stand = stand;
        this.soundHearingDistance = soundHearingDistance;
        taskHelper.register(this, null, holo, stand, reward);
        if (holo != null) {
            holo.createEquipmentPacketHand(reward.getReward());
        } else {
            stand.getStand().getEquipment().setItemInMainHand(reward.getReward());
        }
    }

    @Override
    public void run() {
        Location next = orbit.get(step++ % orbit.size());
        if (holo == null) {
            Bukkit.getScheduler().runTask(MonthlyCrate.getInstance(), () -> stand.getStand().teleport(next));
            return;
        }
        holo.teleport(next);
        holo.createTeleportPacket();
        sendPackets(crate, player, block, holo, taskHelper);
    }

    /**
     * Takes this reward out of the animation: its stand vanishes.
     */
    public void clear() {
        Bukkit.getScheduler().cancelTask(taskHelper.getTaskID());
        if (holo != null) {
            taskHelper.getShownToPlayers().forEach(viewer -> handler.sendPacket(viewer, holo.getDestroyPacket()));
        } else {
            Bukkit.getScheduler().runTask(MonthlyCrate.getInstance(), stand::clear);
        }
        playSound("Contraband_Animation_Sounds.On_Reward_Disappear", crate, player, block, soundHearingDistance);
    }

    /**
     * Stops the orbit; the reward's final step moves the stand on.
     */
    public void stop() {
        Bukkit.getScheduler().cancelTask(taskHelper.getTaskID());
    }

    /**
     * Shows the stand to the players who see the animation; those who see it for the first time get
     * it spawned, and those who no longer see it will get it spawned again when they come back.
     */
    static void sendPackets(Crate crate, Player player, Location block, PacketHologram holo, RepeatingTaskHelper taskHelper) {
        Set<Player> viewers = nearby(crate, block, crate.getVisibilityOption().equalsIgnoreCase("All") ? MonthlyCrate.howFarShownPackets : Math.min(crate.getProximity(), MonthlyCrate.howFarShownPackets));
        if (player.isOnline()) viewers.add(player);
        taskHelper.getShownToPlayers().retainAll(viewers);
        viewers.forEach(viewer -> holo.sendAllPackets(viewer, taskHelper.getShownToPlayers().add(viewer)));
    }

    /**
     * Plays a sound of the animation to the opener and the players within hearing distance.
     */
    static void playSound(String key, Crate crate, Player player, Location location, int soundHearingDistance) {
        Set<Player> hearers = nearby(crate, location, soundHearingDistance);
        if (player.isOnline()) hearers.add(player);
        for (String name : MonthlyCrate.sounds.get(key)) {
            SoundData sound = new SoundData(XSound.matchXSound(name).get(), MonthlyCrate.soundsVolumes.get(key + "_Volume"), MonthlyCrate.soundsVolumes.get(key + "_Pitch"));
            hearers.forEach(hearer -> sound.playTo(hearer, location));
        }
    }

    /**
     * The players in the location's world within the distance in blocks; none when the crate is
     * shown to its opener alone.
     */
    private static Set<Player> nearby(Crate crate, Location location, double distance) {
        Set<Player> players = new HashSet<>();
        if (crate.getVisibilityOption().equalsIgnoreCase("Individual") || crate.getVisibilityOption().equalsIgnoreCase("Opener")) return players;
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (online.getWorld() == location.getWorld() && online.getLocation().distanceSquared(location) < distance * distance) players.add(online);
        }
        return players;
    }
}
