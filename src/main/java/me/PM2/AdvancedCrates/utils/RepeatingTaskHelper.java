package me.PM2.AdvancedCrates.utils;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.PM2.AdvancedCrates.ArmorStands;
import me.PM2.AdvancedCrates.animations.contraband.ContrabandAnimationReward;
import me.PM2.AdvancedCrates.animations.contraband.ContrabandAnimationRewardFinal;
import me.PM2.AdvancedCrates.hologramHandler.PacketHologram;
import me.PM2.AdvancedCrates.rewards.Reward;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * The state of one repeating animation task: its id and tick counter, who it is shown to, and for a
 * floating reward its runnable, stand and reward.
 */
public class RepeatingTaskHelper {
    private final String uniqueOpeningID = UUID.randomUUID().toString();
    // Filled by the async viewer tasks and read on the main thread, so both are concurrent sets.
    private final Set<Player> shownToPlayers = ConcurrentHashMap.newKeySet(), contrabandShownToPlayers = ConcurrentHashMap.newKeySet();
    private int taskID, counter;
    private byte direction;
    private Location contrabandLocation;
    private Object chestOpenPacket;
    private ContrabandAnimationReward contrabandRewardInstance;
    private ContrabandAnimationRewardFinal contrabandFinalInstance;
    private PacketHologram holo;
    private ArmorStands holoReal;
    private Reward reward;

    public void cancel() {
        Bukkit.getScheduler().cancelTask(taskID);
    }

    public void increment() {
        counter++;
    }

    public int getCounter() {
        return counter;
    }

    public String getUniqueOpeningID() {
        return uniqueOpeningID;
    }

    public Set<Player> getShownToPlayers() {
        return shownToPlayers;
    }

    public Set<Player> getContrabandShownToPlayers() {
        return contrabandShownToPlayers;
    }

    public int getTaskID() {
        return taskID;
    }

    public void setTaskID(int taskID) {
        this.taskID = taskID;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    public void setContrabandLocation(Location contrabandLocation) {
        this.contrabandLocation = contrabandLocation;
    }

    public void setChestOpenPacket(Object chestOpenPacket) {
        this.chestOpenPacket = chestOpenPacket;
    }

    public ContrabandAnimationReward getContrabandRewardInstance() {
        return contrabandRewardInstance;
    }

    public ContrabandAnimationRewardFinal getContrabandFinalInstance() {
        return contrabandFinalInstance;
    }

    public PacketHologram getHolo() {
        return holo;
    }

    public ArmorStands getHoloReal() {
        return holoReal;
    }

    public Reward getReward() {
        return reward;
    }

    /**
     * Called by a floating reward's runnable to make itself, its stand and its reward known.
     */
    public void register(ContrabandAnimationReward instance, ContrabandAnimationRewardFinal finalInstance, PacketHologram holo, ArmorStands holoReal, Reward reward) {
        this.contrabandRewardInstance = instance;
        this.contrabandFinalInstance = finalInstance;
        this.holo = holo;
        this.holoReal = holoReal;
        this.reward = reward;
    }
}
