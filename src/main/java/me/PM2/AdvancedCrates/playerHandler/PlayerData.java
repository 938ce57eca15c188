/*
 * Keeps one mutable PlayerData per player UUID in a static map; an entry is made on first lookup,
 * and no code in this class removes one. Menus and crate code read and set its flags to know which
 * screen a player is in and how to handle an inventory close. The reward list and reroll count
 * carry a claim's state from one menu to the next. The setters store values without any checks, so
 * keeping the flags consistent is up to the callers.
 */
package me.PM2.AdvancedCrates.playerHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.gui.Menu;
import me.PM2.AdvancedCrates.gui.RewardPreviewPage;
import me.PM2.AdvancedCrates.rewards.Reward;

import org.bukkit.Location;

/**
 * What the plugin knows of one player: the menu and preview open, the crate being opened or
 * claimed, its won rewards and how often they were rerolled.
 */
public class PlayerData {
    /**
     * Keyed by UUID, so every lookup for a player returns the same object.
     */
    private static final Map<UUID, PlayerData> players = new HashMap<>();

    private Menu openMenu;
    private boolean inRewardMenu, inCratesClaimMenu, inCratesClaimMenuRewardList, openingCrate;
    private Crate openCrate;
    /**
     * Starts as an empty list, not null; the setter keeps the caller's list itself, so later
     * changes to that list show here.
     */
    private List<Reward> cratesClaimRewardList = new ArrayList<>();
    private int rerolledAmount;
    private RewardPreviewPage lastPage;
    private Location latestOpenCrateLocation;

    public static PlayerData get(MonthlyCrate plugin, UUID uuid) {
        // computeIfAbsent returns the stored entry, or stores and returns a new empty one; the
        // plugin argument plays no part.
        return players.computeIfAbsent(uuid, id -> new PlayerData());
    }

    public boolean isInOpenMenu() {
        // A player counts as in a menu exactly when a Menu is stored.
        return openMenu != null;
    }

    public Menu getOpenMenu() {
        return openMenu;
    }

    public void setOpenMenu(Menu openMenu) {
        this.openMenu = openMenu;
    }

    public boolean isInRewardMenu() {
        return inRewardMenu;
    }

    public void setInRewardMenu(boolean inRewardMenu) {
        this.inRewardMenu = inRewardMenu;
    }

    public boolean isInCratesClaimMenu() {
        return inCratesClaimMenu;
    }

    public void setInCratesClaimMenu(boolean inCratesClaimMenu) {
        this.inCratesClaimMenu = inCratesClaimMenu;
    }

    public boolean isInCratesClaimMenuRewardList() {
        return inCratesClaimMenuRewardList;
    }

    public void setInCratesClaimMenuRewardList(boolean inCratesClaimMenuRewardList) {
        this.inCratesClaimMenuRewardList = inCratesClaimMenuRewardList;
    }

    public Crate getOpenCrate() {
        return openCrate;
    }

    public void setOpenCrate(Crate openCrate) {
        this.openCrate = openCrate;
    }

    public void closeCrate() {
        // Clears only the crate; the flags and the reward list keep their values.
        this.openCrate = null;
    }

    public List<Reward> getCratesClaimRewardList() {
        return cratesClaimRewardList;
    }

    public void setCratesClaimRewardList(List<Reward> cratesClaimRewardList) {
        this.cratesClaimRewardList = cratesClaimRewardList;
    }

    public int getRerolledAmount() {
        return rerolledAmount;
    }

    public void setRerolledAmount(int rerolledAmount) {
        this.rerolledAmount = rerolledAmount;
    }

    public RewardPreviewPage getLastPage() {
        return lastPage;
    }

    public void setLastPage(RewardPreviewPage lastPage) {
        this.lastPage = lastPage;
    }

    public Location getLatestOpenCrateLocation() {
        return latestOpenCrateLocation;
    }

    public void setOpeningCrate(boolean openingCrate, Location location) {
        // Sets the flag and the location in one call.
        this.openingCrate = openingCrate;
        this.latestOpenCrateLocation = location;
    }
}
