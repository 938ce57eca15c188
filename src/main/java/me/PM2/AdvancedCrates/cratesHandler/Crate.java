/*
 * Holds one crate's settings, its rewards and the state of its live openings, all read from its
 * config section in the constructor. Rewards are split into guaranteed ones and low ones, which
 * getRandomRewardLow draws by weight. Per-reward permissions and messages are keyed by the
 * reward's config path. Preview pages are rebuilt from saved item stacks. Except
 * rewardsDontRepeat, settings are fixed after construction. The getters hand out the live
 * collections, so callers such as MonthlyCrate.openCrate change them in place.
 */
package me.PM2.AdvancedCrates.cratesHandler;

import com.cryptomorin.xseries.XMaterial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import dev.lone.itemsadder.api.CustomEntity;
import me.PM2.AdvancedCrates.hologramHandler.PacketHologram;
import me.PM2.AdvancedCrates.rewards.CompressedRerollPermission;
import me.PM2.AdvancedCrates.rewards.GiveOutRewards;
import me.PM2.AdvancedCrates.rewards.ItemBuilder;
import me.PM2.AdvancedCrates.rewards.Reward;
import me.PM2.AdvancedCrates.utils.Common;
import me.PM2.HologramPackets.INMSHandler;
import me.PM2.HologramPackets.Main.NameTagAPI;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A crate of config.yml (Crates.&lt;name&gt;): its animation settings, its rewards and the state of its
 * openings.
 */
public class Crate {
    /**
     * The visibility option is compared case-insensitively against All, Individual and Opener, and
     * the display type against NPC and MOB.
     */
    private final String name, animation, visibilityOption, middleAnimationItem, displayType;
    /**
     * Proximity is in blocks; packet viewers are limited to the smaller of it and
     * MonthlyCrate.howFarShownPackets.
     */
    private final int size, minPrizeSize, maxPrizeSize, proximity;
    /**
     * The only setting with a setter, so it can change after loading.
     */
    private boolean rewardsDontRepeat;
    private final boolean rerollEnabled, bestPrizes;
    private final List<String> finalMessages;
    /**
     * Every reward is in rewards and in exactly one of guaranteedRewards or lowRewards.
     */
    private final List<Reward> rewards = new ArrayList<>(), lowRewards = new ArrayList<>(), guaranteedRewards = new ArrayList<>();
    /**
     * Weights for low rewards only; guaranteed rewards have no entry here.
     */
    private final Map<Reward, Double> chances = new HashMap<>();
    /**
     * Keyed by the whole permission list, so rewards whose lists are equal and in the same order
     * share one entry.
     */
    private final HashMap<List<String>, List<Reward>> blacklistedPermissions = new HashMap<>();
    private final List<CompressedRerollPermission> rerollPermissions = new ArrayList<>();
    /**
     * Keyed by the reward path Crates.<crate>.Rewards.<key>; a missing Permission is stored as an
     * empty string.
     */
    private final Map<String, String> pathPermissions = new HashMap<>();
    private final Map<String, List<String>> pathMessagesToPlayer = new HashMap<>(), pathBroadcastMessagesToPlayers = new HashMap<>();
    /**
     * A two-item list per reward: its random number minimum, then its maximum.
     */
    private final Map<Reward, List<Double>> rewardsRandomNumberBounds = new HashMap<>();
    //The preview layout saved by the editor: pages of 52 slots.
    private final List<ItemStack[]> previewPages = new ArrayList<>();

    private final List<Location> placedLocations = new ArrayList<>();
    private final Map<UUID, Set<Location>> hiddenHologramsLocations = new HashMap<>(), unhideHologramLocations = new HashMap<>();
    private final Map<String, GiveOutRewards> rewardsGiveQueue = new LinkedHashMap<>();
    private final Map<String, CustomEntity> itemsAdderEntityMap = new HashMap<>();
    private final Map<Player, List<Object>> deletePacketForPlayer = new HashMap<>();
    private final DynamicCratePlaceholder dynamicCratePlaceholder = new DynamicCratePlaceholder();

    public Crate(String name, ConfigurationSection section) {
        this.name = name;
        // Defaults when keys are missing: the Contraband animation, size and prize sizes of 1, All
        // visibility, proximity 7, and an empty middle item and display type. Booleans that are
        // absent read as false.
        this.animation = section.getString("Animation", "Contraband");
        this.size = section.getInt("Size", 1);
        this.minPrizeSize = section.getInt("Min_Prize_Size", 1);
        this.maxPrizeSize = section.getInt("Max_Prize_Size", 1);
        this.rewardsDontRepeat = section.getBoolean("Rewards_Dont_Repeat");
        this.visibilityOption = section.getString("Visibility", "All");
        this.proximity = section.getInt("Proximity", 7);
        this.middleAnimationItem = section.getString("Middle_Animation_Item", "");
        this.displayType = section.getString("Display_Type", "");
        this.rerollEnabled = section.getBoolean("Reroll");
        this.bestPrizes = section.getBoolean("Best_Prizes");
        this.finalMessages = section.getStringList("Final_Messages");
        ConfigurationSection tiers = section.getConfigurationSection("Reroll_Permissions");
        if (tiers != null) {
            for (String key : tiers.getKeys(false)) {
                ConfigurationSection tier = tiers.getConfigurationSection(key);
                // One tier per subsection, in the order getKeys gives; Additional_No_Perm_Message
                // defaults to empty.
                rerollPermissions.add(new CompressedRerollPermission(tier.getString("Permission"), tier.getInt("Amount"), tier.getString("Additional_No_Perm_Message", "")));
            }
        }
        ConfigurationSection rewardsSection = section.getConfigurationSection("Rewards");
        for (String key : rewardsSection.getKeys(false)) {
            ConfigurationSection r = rewardsSection.getConfigurationSection(key);
            String path = "Crates." + name + ".Rewards." + key;
            // Each reward needs an Item section; Given_Item is optional and left null when absent.
            // Numbers that are absent read as 0.
            Reward reward = new Reward(path, createItem(r.getConfigurationSection("Item")), r.getStringList("Commands"), r.getBoolean("Give_Item"),
                    r.isConfigurationSection("Given_Item") ? createItem(r.getConfigurationSection("Given_Item")) : null,
                    r.getDouble("Random_Number_Min"), r.getDouble("Random_Number_Max"), r.getBoolean("Random_Number_Double"));
            rewards.add(reward);
            // Guaranteed rewards skip the chance table; all others get a Chance, defaulting to 1.
            if (r.getBoolean("Guaranteed")) {
                guaranteedRewards.add(reward);
            } else {
                lowRewards.add(reward);
                chances.put(reward, r.getDouble("Chance", 1));
            }
            if (!r.getStringList("Blacklisted_Permissions").isEmpty()) {
                blacklistedPermissions.computeIfAbsent(r.getStringList("Blacklisted_Permissions"), k -> new ArrayList<>()).add(reward);
            }
            pathPermissions.put(path, r.getString("Permission", ""));
            pathMessagesToPlayer.put(path, r.getStringList("Messages"));
            pathBroadcastMessagesToPlayers.put(path, r.getStringList("Broadcast_Messages"));
            rewardsRandomNumberBounds.put(reward, Arrays.asList(reward.getRandomNumberMin(), reward.getRandomNumberMax()));
        }
        ConfigurationSection preview = section.getConfigurationSection("Preview");
        if (preview != null) {
            // Each page key holds slot-number keys from 0 to 51, since the array has 52 cells;
            // slots with nothing saved stay null. Pages are added in getKeys order.
            for (String page : preview.getKeys(false)) {
                ItemStack[] items = new ItemStack[52];
                for (String slot : preview.getConfigurationSection(page).getKeys(false)) {
                    items[Integer.parseInt(slot)] = preview.getItemStack(page + "." + slot);
                }
                previewPages.add(items);
            }
        }
    }

    /**
     * Builds a display item from Material, an optional Name with colour codes applied, the Lore
     * lines as written, and an Amount that defaults to 1 and is set after building.
     */
    private static ItemStack createItem(ConfigurationSection section) {
        ItemBuilder builder = new ItemBuilder(XMaterial.matchXMaterial(section.getString("Material")).get());
        if (section.contains("Name")) builder.setName(Common.colorize(section.getString("Name")));
        section.getStringList("Lore").forEach(builder::addLoreLine);
        ItemStack item = builder.toItemStack();
        item.setAmount(section.getInt("Amount", 1));
        return item;
    }

    /**
     * Draws one of the low rewards that aren't excluded, each by its chance. With every reward
     * excluded the draw is made among all of them.
     */
    public Reward getRandomRewardLow(List<Reward> excluded) {
        // Works on a copy, so removing the excluded rewards leaves the crate's own list unchanged.
        List<Reward> pool = new ArrayList<>(lowRewards);
        pool.removeAll(excluded);
        // When the exclusions empty the pool, every low reward is eligible again, so repeats
        // become possible.
        if (pool.isEmpty()) pool.addAll(lowRewards);
        double total = pool.stream().mapToDouble(chances::get).sum();
        // The roll lies in [0, total). Example: weights 1 and 3 give a total of 4; for a roll of
        // 2.5, subtracting 1 leaves 1.5 and subtracting 3 leaves -1.5, so the second reward wins.
        // The second reward covers rolls from 1 up to 4, three quarters of the range.
        double roll = ThreadLocalRandom.current().nextDouble(total);
        for (Reward reward : pool) {
            roll -= chances.get(reward);
            if (roll < 0) return reward;
        }
        // Reached only if rounding leaves the roll at or above zero after every weight; the last
        // reward in the pool is returned.
        return pool.get(pool.size() - 1);
    }

    /**
     * Crate holograms shown to a player at a placed crate. This project places no crates, so there
     * are none.
     */
    public List<PacketHologram> getHolograms(UUID player, Location location) {
        return new ArrayList<>();
    }

    public INMSHandler getHandler() {
        // Fetches the shared handler from NameTagAPI on each call; the crate stores none.
        return NameTagAPI.getNMSHandler();
    }

    public String getName() {
        return name;
    }

    public String getAnimation() {
        return animation;
    }

    public int getSize() {
        return size;
    }

    public int getMinPrizeSize() {
        return minPrizeSize;
    }

    public int getMaxPrizeSize() {
        return maxPrizeSize;
    }

    public boolean getRewardsDontRepeat() {
        return rewardsDontRepeat;
    }

    public void setRewardsDontRepeat(boolean rewardsDontRepeat) {
        this.rewardsDontRepeat = rewardsDontRepeat;
    }

    public int getProximity() {
        return proximity;
    }

    public String getVisibilityOption() {
        return visibilityOption;
    }

    public String getMiddleAnimationItem() {
        return middleAnimationItem;
    }

    public String getDisplayType() {
        return displayType;
    }

    public boolean isRerollEnabled() {
        return rerollEnabled;
    }

    public boolean hasBestPrizes() {
        return bestPrizes;
    }

    public List<Reward> getRewards() {
        return rewards;
    }

    public List<Reward> getLowRewards() {
        return lowRewards;
    }

    public List<Reward> getGuaranteedRewards() {
        return guaranteedRewards;
    }

    public HashMap<List<String>, List<Reward>> getBlacklistedPermissions() {
        return blacklistedPermissions;
    }

    public List<CompressedRerollPermission> getRerollPermissions() {
        return rerollPermissions;
    }

    public List<String> getFinalMessages() {
        return finalMessages;
    }

    public Map<String, String> getPathPermissions() {
        return pathPermissions;
    }

    public Map<String, List<String>> getPathMessagesToPlayer() {
        return pathMessagesToPlayer;
    }

    public Map<String, List<String>> getPathBroadcastMessagesToPlayers() {
        return pathBroadcastMessagesToPlayers;
    }

    public Map<Reward, List<Double>> getRewardsRandomNumberBounds() {
        return rewardsRandomNumberBounds;
    }

    public List<ItemStack[]> getPreviewPages() {
        return previewPages;
    }

    public List<Location> getPlacedLocations() {
        return placedLocations;
    }

    public Map<UUID, Set<Location>> getHiddenHologramsLocations() {
        return hiddenHologramsLocations;
    }

    public Map<UUID, Set<Location>> getUnhideHologramLocations() {
        return unhideHologramLocations;
    }

    public Map<String, GiveOutRewards> getRewardsGiveQueue() {
        return rewardsGiveQueue;
    }

    public Map<String, CustomEntity> getItemsAdderEntityMap() {
        return itemsAdderEntityMap;
    }

    public Map<Player, List<Object>> getDeletePacketForPlayer() {
        return deletePacketForPlayer;
    }

    public DynamicCratePlaceholder getDynamicCratePlaceholder() {
        return dynamicCratePlaceholder;
    }
}
