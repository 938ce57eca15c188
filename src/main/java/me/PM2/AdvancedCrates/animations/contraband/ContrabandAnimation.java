/*
 * Runs one crate opening as a timed sequence driven by the counter of the shared
 * RepeatingTaskHelper. The constructor picks fifteen rewards and builds their stands (packet
 * holograms or spawned armor stands) and orbit paths, and each run() call then advances one step.
 * The middle item rises and spins, is swapped at count 36 for a chest block drawn for viewers,
 * which opens at 40, and from 41 the floating rewards are handed one by one to their own
 * ContrabandAnimationReward tasks. Floating rewards are then removed at random until size remain,
 * the survivors become ContrabandAnimationRewardFinal tasks, and a last step hands out the prizes
 * or opens the reroll menu and restores the block. Each count that does not end the opening also
 * calls sendPackets, which updates nearby players and tracks who has been shown the animation.
 */
package me.PM2.AdvancedCrates.animations.contraband;

import com.cryptomorin.xseries.XMaterial;
import com.cryptomorin.xseries.XSound;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import me.PM2.AdvancedCrates.ArmorStands;
import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.gui.reroll.RerollReward;
import me.PM2.AdvancedCrates.hologramHandler.PacketHologram;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;
import me.PM2.AdvancedCrates.rewards.GiveOutRewards;
import me.PM2.AdvancedCrates.rewards.Reward;
import me.PM2.AdvancedCrates.utils.ArmorStandBuilder;
import me.PM2.AdvancedCrates.utils.RepeatingTaskHelper;
import me.PM2.AdvancedCrates.utils.SoundData;
import me.PM2.AdvancedCrates.utils.Utils;
import me.PM2.HologramPackets.INMSHandler;
import me.PM2.HologramPackets.Main.NameTagAPI;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.EulerAngle;

/**
 * This is the initial animation.
 * The chest rises while spinning and then rewards begin floating around it.
 * When it is time, the task is transferred into new tasks making each reward independent from one another.
 */
public class ContrabandAnimation extends BukkitRunnable {
    /**
     * Helper of this task: its counter selects the phase in run(), and it carries the opening ID,
     * viewer set, chest location and open packet used elsewhere; clear() sets it to null, after
     * which run() does nothing.
     */
    RepeatingTaskHelper taskhelper;
    //Tasks that animate the floating rewards.
    List<RepeatingTaskHelper> taskHelpers = new ArrayList<>(), taskHelpersGuaranteed = new ArrayList<>(), taskHelpersDontRepeat = new ArrayList<>();
    //Indexes of rewards that are kept while the other floating rewards are randomly removed
    List<String> guaranteedRewardIndexes = new ArrayList<>(), dontRepeatRewardIndexes = new ArrayList<>();
    /**
     * Helpers of the ContrabandAnimationRewardFinal tasks, one per surviving reward; cleared at
     * the last step and used for destroy packets.
     */
    List<RepeatingTaskHelper> finalTaskHelpers = new ArrayList<>();
    /**
     * Crate block location; centre for distance checks and the key stored in the hidden-hologram
     * maps.
     */
    Location blockLoc;
    /**
     * Number of rewards the player wins, and so how many floating rewards survive the removal
     * phase; set in the constructor and never below 1.
     */
    int size = 3;
    String crateName;
    Player player;
    Crate crate;
    Location targetLocation;
    boolean rewardsDontRepeat = false;
    /**
     * Current spin angle of the middle stand in degrees.
     */
    float Yaw = 0;
    /**
     * Middle item, worn as the stand's helmet and also the block type drawn at chestLocation from
     * count 36.
     */
    ItemStack Helmet;
    String direction;

    /**
     * Where the chest block is drawn for viewers: the crate block raised by the configured
     * Contraband_Height, which is also where the rising stand ends up.
     */
    Location chestLocation;
    //The 15 rewards go from 0 to 14. This works in the same order as the tasks are made.
    Map<Integer, List<Location>> locs = new HashMap<>();
    /**
     * Rewards already chosen, plus blacklisted ones, while the no-repeat rule is on; passed to
     * getRandomRewardLow so they are not picked again.
     */
    List<Reward> excludeRewards = new ArrayList<>();
    /**
     * Packet holograms for the fifteen rewards, indexed like prizes; filled only in packet mode.
     */
    final ArrayList<PacketHologram> stands = new ArrayList<>();
    /**
     * Spawned armor stands for the fifteen rewards in entity mode; each is added from a
     * main-thread task, and newTaskhelper reads it by the same index as prizes.
     */
    final ArrayList<ArmorStands> standsReal = new ArrayList<>();
    final INMSHandler handler = NameTagAPI.getNMSHandler();
    /**
     * Rewards the opener may not receive because they hold a permission in a blacklisted group.
     */
    final Set<Reward> removeItems = new HashSet<>();
    /**
     * Permission groups mapped to the rewards that holding any of those permissions removes.
     */
    HashMap<List<String>, List<Reward>> blacklistedPermissions;
    /**
     * Both are squared so they compare directly with Location.distanceSquared; the constructor
     * sets them again from the plugin and crate values.
     */
    int howFarShown = MonthlyCrate.howFarShownPackets * MonthlyCrate.howFarShownPackets, proximityDistance = 7;
    /**
     * Players currently shown the animation; the same set object the task helper returns, so
     * changes here are seen through it.
     */
    Set<Player> shownToPlayers;
    /**
     * Middle stand: packet hologram in packet mode, spawned stand in entity mode.
     */
    PacketHologram holo;
    ArmorStands holoReal;
    /**
     * prizes holds one reward per orbit index 0 to 14; wonPrizes collects the survivors' rewards
     * at the final step.
     */
    List<Reward> prizes = new ArrayList<>(), wonPrizes = new ArrayList<>();
    /**
     * Legacy block data byte for the chest's facing, used when drawing the chest block and handed
     * to the task helper.
     */
    int directionInteger;
    Object chestOpenPacket;
    /**
     * guaranteedRewards is consumed as rewards are assigned; guaranteedRewardsCheck keeps the full
     * list.
     */
    List<Reward> guaranteedRewards = new ArrayList<>(), guaranteedRewardsCheck = new ArrayList<>();
    Block block;
    MonthlyCrate instance;
    /**
     * Timings in seconds, turned into counter counts by multiplying by 20; each config entry must
     * hold a Double or the cast throws. The height is divided by 30 in the constructor to give the
     * rise per teleportStand call.
     */
    double
            floatingItemsSpeed = (double) MonthlyCrate.defaultConfig.get("Contraband_Floating_Item_Animation_Speed"),
            floatingSpawningInterval = (double) MonthlyCrate.defaultConfig.get("Contraband_Floating_Item_Spawn_Interval"),
            floatingDisappearingInterval = (double) MonthlyCrate.defaultConfig.get("Contraband_Floating_Item_Disappear_Interval"),
            floatingTimeBeforeStartingToDisappear = (double) MonthlyCrate.defaultConfig.get("Contraband_Floating_Items_Time"),
            floatingTimeFinalRewards = (double) MonthlyCrate.defaultConfig.get("Contraband_Final_Items_Floating_Time"),
            floatingTimeRewardsWonDisplayedToPlayer = (double) MonthlyCrate.defaultConfig.get("Contraband_Won_Items_Displayed_Time"),
            enderchestHeight = (double) MonthlyCrate.defaultConfig.get("Contraband_Height");
    /**
     * repeatingTaskCounter is the 1-based number of the next floating reward to spawn and
     * toRemoveStandsAmount the number of the next removal step; both only move forward.
     */
    int repeatingTaskCounter = 1, toRemoveStandsAmount = 1, soundHearingDistance = MonthlyCrate.soundsVolumes.getOrDefault("Sound_Hearing_Distance", 8);
    /**
     * individual empties the nearby-player lookups, all lifts the proximity limit, playPackets
     * chooses packet holograms over spawned stands, and rewardsSet keeps the final step from
     * running twice.
     */
    boolean individual = false, all = false, playPackets = true, rewardsSet = false;
    /**
     * Bounds for a random reward count; see the size logic in the constructor.
     */
    int minPrizeSize = 1, maxPrizeSize = 1;

    List<String> finalMessages;

    /**
     * Key under which the prizes are queued in the crate's give queue.
     */
    private String uniqueOpeningID;
    /**
     * Every player ever shown the animation, kept so clear() can file destroy packets for each of
     * them even after they left range.
     */
    private Set<Player> shownToPlayersAll = new HashSet<>();
    /**
     * Destroy packets for the holograms present once all floating rewards have spawned; stored per
     * viewer in clear().
     */
    private List<Object> allDestroyPackets = new ArrayList<>();

    /**
     * Sets everything up before the first run(): the middle item stand, the reward count, fifteen
     * rewards with their stands and orbit paths, the placing sound and a cap on how long the main
     * task may run. The block's location becomes the centre of all positions.
     */
    public ContrabandAnimation(RepeatingTaskHelper taskHelper, Block block, Crate crate, String crateName, Player player, MonthlyCrate instance, boolean packets) {
        this.taskhelper = taskHelper;
        this.uniqueOpeningID = taskHelper.getUniqueOpeningID();
        this.blockLoc = block.getLocation();
        this.crateName = crateName;
        this.playPackets = packets;
        this.player = player;
        this.crate = crate;
        this.shownToPlayers = this.taskhelper.getShownToPlayers();
        this.block = block;
        this.rewardsDontRepeat = crate.getRewardsDontRepeat();
        this.instance = instance;
        this.howFarShown = MonthlyCrate.howFarShownPackets * MonthlyCrate.howFarShownPackets;
        this.proximityDistance = crate.getProximity() * crate.getProximity();
        // Stored per step: 30 teleportStand calls of this amount reach the full configured height,
        // matching chestLocation below.
        this.enderchestHeight = enderchestHeight / 30d;
        // Capped because getLocations divides PI by 71 - speed * 28; at 2.2 that divisor is 9.4,
        // while at about 2.54 it would reach zero.
        if (this.floatingItemsSpeed >= 2.3) {
            this.floatingItemsSpeed = 2.2;
        }
        // Registered while the animation runs; removed again at the final rewards step.
        instance.getContrabandBlockProtection().add(this.taskhelper);
        // Opener and Individual both count as individual, which makes the nearby-player lookups
        // return empty sets so only the opener is reached.
        this.individual = crate.getVisibilityOption().equalsIgnoreCase("Individual") || crate.getVisibilityOption().equalsIgnoreCase("Opener");
        this.all = crate.getVisibilityOption().equalsIgnoreCase("All");
        this.blacklistedPermissions = crate.getBlacklistedPermissions();
        this.targetLocation = new Location(blockLoc.getWorld(), blockLoc.getX() + 1, blockLoc.getY() + 1.2, blockLoc.getZ());
        ItemStack item;
        // Falls back to an ender chest when the crate names no middle item or the name yields no
        // item.
        if (crate.getMiddleAnimationItem() == null || crate.getMiddleAnimationItem().isEmpty()) {
            item = new ItemStack(Material.ENDER_CHEST);
        } else {
            item = XMaterial.matchXMaterial(crate.getMiddleAnimationItem()).get().parseItem();
        }
        if (item == null) {
            item = XMaterial.ENDER_CHEST.parseItem();
        }
        this.Helmet = item;
        this.finalMessages = new ArrayList<>(crate.getFinalMessages());
        // Starting point of the middle stand, 1.25 below the block and centred on it;
        // teleportStand raises it from here.
        Location standLocation = block.getLocation().clone().add(0.5, -1.25, 0.5);
        direction = MonthlyCrate.getPlayerDirection(player);
        guaranteedRewards.addAll(crate.getGuaranteedRewards());
        guaranteedRewardsCheck.addAll(crate.getGuaranteedRewards());

        // The opener's direction picks both the stand's yaw and the chest data byte; any other
        // direction string leaves yaw 0 and byte 0.
        if (direction.equalsIgnoreCase("South")) {
            standLocation.setYaw(180);
            directionInteger = 2;
        } else if (direction.equalsIgnoreCase("East")) {
            standLocation.setYaw(90);
            directionInteger = 4;
        } else if (direction.equalsIgnoreCase("North")) {
            standLocation.setYaw(0);
            directionInteger = 3;
        } else if (direction.equalsIgnoreCase("West")) {
            standLocation.setYaw(-90);
            directionInteger = 5;
        }
        taskHelper.setDirection((byte) directionInteger);

        // In entity mode the stand is spawned on the main thread, so holoReal stays null until
        // that task runs; run() holds back its first counts for it.
        if (!packets) {
            ArmorStandBuilder asEquipment = new ArmorStandBuilder(standLocation).withInvisible().withNoGravity().withHelmet(this.Helmet);
            new BukkitRunnable() {
                @Override
                public void run() {
                    holoReal = new ArmorStands(asEquipment.spawn());
                }
            }.runTask(MonthlyCrate.getInstance());
        } else {
            this.holo = new PacketHologram("", standLocation, standLocation.getY(), handler);
            holo.createEquipmentPacketHelmet(this.Helmet);
        }
        this.Yaw = standLocation.getYaw();
        // Reward count: crate size capped at 15, raised to the guaranteed count, then replaced by
        // the min/max rule. Equal or reversed bounds use max unless it is 1; otherwise a random
        // value is drawn, for example min 2 and max 5 give 2 to 5 inclusive. The result is then
        // raised to at least 1.
        this.size = crate.getSize();
        if (this.size > 15) {
            this.size = 15;
        }
        if (guaranteedRewards.size() > this.size) {
            this.size = guaranteedRewards.size();
        }
        this.minPrizeSize = crate.getMinPrizeSize();
        this.maxPrizeSize = crate.getMaxPrizeSize();
        if (maxPrizeSize <= minPrizeSize) {
            if (maxPrizeSize != 1) {
                this.size = maxPrizeSize;
            }
        } else this.size = ThreadLocalRandom.current().nextInt(minPrizeSize, maxPrizeSize + 1);
        if (this.size < 1) {
            this.size = 1;
        }
        // Configured height in blocks above the crate block, since enderchestHeight now holds that
        // height divided by 30.
        this.chestLocation = new Location(blockLoc.getWorld(), blockLoc.getX(), blockLoc.getY() + enderchestHeight * 30, blockLoc.getZ());
        this.taskhelper.setContrabandLocation(this.chestLocation);
        // The open packet is built once and reused for every viewer at count 40 and for late
        // viewers.
        this.chestOpenPacket = handler.getOpenEnderChestPacket(this.chestLocation);
        this.taskhelper.setChestOpenPacket(this.chestOpenPacket);
        //Configuring rewards
        for (List<String> s : blacklistedPermissions.keySet()) {
            // A player holding any permission of a group loses all of that group's rewards; break
            // stops after the first match within a group.
            for (String s1 : s) {
                if (player.hasPermission(s1)) {
                    removeItems.addAll(blacklistedPermissions.get(s));
                    break;
                }
            }
        }
        // With no-repeat on, blacklisted rewards join the exclusion list so both rules act through
        // one list.
        if (rewardsDontRepeat) excludeRewards.addAll(removeItems);
        // Fifteen rewards are chosen, one per orbit path, even though only size of them are won.
        int rewardsToSet = 15;
        // Too few low rewards to fill size without repeats turns no-repeat off, on the crate
        // itself as well.
        if (rewardsDontRepeat && crate.getLowRewards().size() < this.size) {
            crate.setRewardsDontRepeat(false);
            rewardsDontRepeat = false;
        }
        for (int i = 0; i < rewardsToSet; i++) {
            Reward r;
            if (rewardsDontRepeat) {
                // Once the pool would run out before fifteen picks, for example with 5 low rewards
                // at i = 4, repeats are allowed again and the picks so far move into removeItems,
                // which then serves as the exclusion list.
                if (crate.getLowRewards().size() < 15 && (i + 1) >= crate.getLowRewards().size()) {
                    rewardsDontRepeat = false;
                    removeItems.addAll(excludeRewards);
                }
            }
            // Guaranteed rewards take the first indexes in random order, and their indexes are
            // recorded so these floating rewards are never removed.
            if (!guaranteedRewards.isEmpty()) {
                r = guaranteedRewards.get(ThreadLocalRandom.current().nextInt(0, guaranteedRewards.size()));
                guaranteedRewards.remove(r);
                guaranteedRewardIndexes.add(Integer.toString(i));
            } else
                r = crate.getRandomRewardLow(rewardsDontRepeat ? excludeRewards : new ArrayList<>(removeItems));
            prizes.add(r);
            // Indexes picked under no-repeat are protected from removal as well, up to the limit
            // checked in newTaskhelper.
            if (rewardsDontRepeat) {
                excludeRewards.add(r);
                if (!guaranteedRewardIndexes.contains(Integer.toString(i))) {
                    dontRepeatRewardIndexes.add(Integer.toString(i));
                }
            }
        }
        // All reward stands start at the same point just above the block; their own tasks then
        // move them along the orbit paths.
        Location loc = block.getLocation().clone().add(0.5, 1.5, 0.5);
        //Setting up the rewards with equipment packets for each one
        for (int i = 0; i < rewardsToSet; i++) {
            // Arm pose angles in degrees depend on the item type: tools, handheld items and
            // everything else; getLocations uses the same three groups for its height offset.
            PacketHologram rewardHolo = null;
            ArmorStandBuilder rewardStandBuilder = null;
            final ArmorStandBuilder rewardStandToSpawn;

            //Checking tools
            if (Utils.checkIfContainsTools(prizes.get(i).getReward().getType())) {
                //If it's a tool
                if (!playPackets) {
                    rewardStandBuilder = new ArmorStandBuilder(loc)
                            .withInvisible()
                            .withNoGravity()
                            .withRightArmPose(new EulerAngle(Math.toRadians(260), Math.toRadians(315), Math.toRadians(0)));
                } else {
                    rewardHolo = new PacketHologram("", loc, loc.getY(), handler, 260, 315, 0);
                }
            } else {
                //If it's a handheld item
                if (Utils.checkIfContainsItems(prizes.get(i).getReward().getType())) {
                    if (!playPackets) {
                        rewardStandBuilder = new ArmorStandBuilder(loc)
                                .withInvisible()
                                .withNoGravity()
                                .withRightArmPose(new EulerAngle(Math.toRadians(275), Math.toRadians(320), Math.toRadians(0)));
                    } else {
                        rewardHolo = new PacketHologram("", loc, loc.getY(), handler, 275, 320, 0);
                    }
                } else if (prizes.get(i).getReward() != null) {
                    //If it's a block or any other item
                    if (!playPackets) {
                        rewardStandBuilder = new ArmorStandBuilder(loc)
                                .withInvisible()
                                .withNoGravity()
                                .withRightArmPose(new EulerAngle(Math.toRadians(350), Math.toRadians(325), Math.toRadians(345)));
                    } else {
                        rewardHolo = new PacketHologram("", loc, loc.getY(), handler, 350, 325, 345);
                    }
                } else if (!playPackets) {
                    //Fallback when the reward item is null
                    rewardStandBuilder = new ArmorStandBuilder(loc)
                            .withInvisible()
                            .withNoGravity()
                            .withRightArmPose(new EulerAngle(Math.toRadians(275), Math.toRadians(320), Math.toRadians(0)));
                } else {
                    rewardHolo = new PacketHologram("", loc, loc.getY(), handler, 275, 320, 0);
                }
            }
            // Both lists end up with fifteen entries in index order, which newTaskhelper relies on
            // when it reads them by index.
            if (playPackets) {
                stands.add(rewardHolo);
            } else {
                assert rewardStandBuilder != null;
                rewardStandToSpawn = rewardStandBuilder;
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        standsReal.add(new ArmorStands(rewardStandToSpawn.spawn()));
                    }
                }.runTask(MonthlyCrate.getInstance());

            }

        }
        //Locations
        setupLocations();

        // The placing sound goes to players within hearing distance plus the opener, even in
        // individual mode where the nearby set is empty; blank sound names are skipped.
        MonthlyCrate.sounds.get("Contraband_Animation_Sounds.On_Crate_Place").forEach(s -> {
            if (s != null && !s.isEmpty()) {
                SoundData sound = new SoundData(XSound.matchXSound(s).get(), MonthlyCrate.soundsVolumes.get("Contraband_Animation_Sounds.On_Crate_Place_Volume"), MonthlyCrate.soundsVolumes.get("Contraband_Animation_Sounds.On_Crate_Place_Pitch"));
                Set<Player> listeners = new HashSet<>(getNearbyEntitiesSounds());
                if (player != null && player.isOnline()) listeners.add(player);
                listeners.forEach(listener -> sound.playTo(listener, blockLoc));
            }
        });
        // Hard limit: 210 seconds (4200 ticks) after setup the main task is cancelled whatever
        // phase it is in; once clear() has nulled the helper nothing happens.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (ContrabandAnimation.this.taskhelper != null) {
                    Bukkit.getScheduler().cancelTask(ContrabandAnimation.this.taskhelper.getTaskID());
                }
            }
        }.runTaskLater(MonthlyCrate.getInstance(), 210 * 20);
    }

    /**
     * One step of the opening, picked by the helper's counter. With T = floating time*20 +
     * 15*spawn interval*20 + 41, the phases are: rising before 32; spawning floating rewards up to
     * T; removing rewards until T + disappear interval*20*(14 - size); turning survivors final at
     * that end plus final time*20; finishing after the won-items time more. Example: times 5, 0.5,
     * 0.25, 3, 4 and size 3 give T = 291, removals up to 346, the final step at 406 and the end at
     * 486.
     */
    @Override
    public void run() {
        // clear() nulls the helper, so counts after the end do nothing.
        if (taskhelper == null) return;
        // Entity mode skips the first counts so the main-thread task that sets holoReal can run
        // before teleportStand reads it.
        if (!playPackets && taskhelper.getCounter() <= 1) {
            taskhelper.increment();
            return;
        }
        // Rising phase: the middle stand climbs and spins on each count.
        if (taskhelper.getCounter() < 32) {
            teleportStand();
        } else if (taskhelper.getCounter() >= 32 && taskhelper.getCounter() <= floatingTimeBeforeStartingToDisappear * 20 + 15d * floatingSpawningInterval * 20 + 41) {
            // At 36 the middle stand is removed; processPlayer draws the chest block at the same
            // count.
            if (taskhelper.getCounter() == 36) {
                if (playPackets) {
                    this.holo.setTimeToDestroy(true);
                    this.holo.createDestroyPacket();
                } else {
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            ContrabandAnimation.this.holoReal.getStand().remove();
                            if (ContrabandAnimation.this.holoReal != null) {
                                ContrabandAnimation.this.holoReal.clear();
                                ContrabandAnimation.this.holoReal = null;
                            }
                        }
                    }.runTask(MonthlyCrate.getInstance());
                }
            }
            // Floating rewards spawn every spawn interval*20 counts from 41, for indexes 0 to 13;
            // with 0.5 seconds that is 41, 51, ... 171. Index 14 never gets a task.
            if (repeatingTaskCounter < 15) {
                if (taskhelper.getCounter() == 41 + floatingSpawningInterval * 20 * repeatingTaskCounter - floatingSpawningInterval * 20) {
                    newTaskhelper(repeatingTaskCounter - 1);
                    repeatingTaskCounter++;
                }
                // Checked right after the fourteenth spawn, so this snapshot is taken once and
                // covers all floating holograms.
                if (repeatingTaskCounter >= 15) {
                    this.allDestroyPackets.addAll(getDestroyPackets());
                }
            }

        } else if (taskhelper.getCounter() >= floatingTimeBeforeStartingToDisappear * 20 + 15d * floatingSpawningInterval * 20 + 41 && taskhelper.getCounter() <= floatingTimeBeforeStartingToDisappear * 20 + 15d * floatingSpawningInterval * 20 + 41 + floatingDisappearingInterval * 20 * (14d - this.size)) {
            // Removal k happens at T + disappear interval*20*k, one reward per step and 14 - size
            // steps in all; with size 3 eleven of the fourteen go and three remain.
            if (taskhelper.getCounter() == floatingTimeBeforeStartingToDisappear * 20 + 15d * floatingSpawningInterval * 20 + 41 + floatingDisappearingInterval * 20 * toRemoveStandsAmount) {
                // Candidates are the unprotected rewards; only when none are left is a no-repeat
                // one picked. Guaranteed ones are never candidates.
                taskHelpers.removeAll(taskHelpersGuaranteed);
                taskHelpers.removeAll(taskHelpersDontRepeat);
                boolean done = false;
                if (taskHelpers.isEmpty()) {
                    done = true;
                    taskHelpers.addAll(taskHelpersDontRepeat);
                }
                if (taskHelpers.size() != 0) {
                    RepeatingTaskHelper removed = taskHelpers.get(ThreadLocalRandom.current().nextInt(0, taskHelpers.size()));
                    // The chosen reward's task is cleared and its helper dropped from the list, so
                    // it takes no part in the final step.
                    removed.getContrabandRewardInstance().clear();
                    taskHelpers.remove(removed);
                    if (done) taskHelpersDontRepeat.remove(removed);
                }
                // Protected helpers go back so the list again holds every surviving reward; in the
                // done case the no-repeat ones are already in it.
                taskHelpers.addAll(taskHelpersGuaranteed);
                if (!done) taskHelpers.addAll(taskHelpersDontRepeat);
                toRemoveStandsAmount++;
            }
        } else if (taskhelper.getCounter() == floatingTimeBeforeStartingToDisappear * 20 + 15d * floatingSpawningInterval * 20 + 41 + floatingDisappearingInterval * 20 * (14d - this.size) + floatingTimeFinalRewards * 20 && !rewardsSet) {
            // Final step, run once: each survivor's floating task is stopped and replaced by a
            // ContrabandAnimationRewardFinal task repeating every 2 ticks.
            rewardsSet = true;
            // Block protection for this opening ends here.
            instance.getContrabandBlockProtection().remove(taskhelper);
            for (RepeatingTaskHelper survivor : taskHelpers) {
                PacketHologram holo = survivor.getHolo();
                ArmorStands holoReal = survivor.getHoloReal();
                Reward r = survivor.getReward();
                // Position among the survivors, passed on together with the survivor count.
                int index = taskHelpers.indexOf(survivor);
                survivor.getContrabandRewardInstance().stop();
                RepeatingTaskHelper finalTaskHelper = new RepeatingTaskHelper();
                if (playPackets) {
                    finalTaskHelper.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(MonthlyCrate.getInstance(), new ContrabandAnimationRewardFinal(finalTaskHelper, crate, player, holo, r, taskHelpers.size(), index, handler, blockLoc, holoReal, null, soundHearingDistance), 0L, 2L));
                } else {
                    // Entity mode spawns an extra invisible stand at the reward's current place on
                    // the main thread and gives it to the final task along with the reward stand.
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            ArmorStands nameStand = new ArmorStands(new ArmorStandBuilder(holoReal.getStand().getLocation())
                                    .withInvisible()
                                    .withNoGravity()
                                    .spawn());

                            finalTaskHelper.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(MonthlyCrate.getInstance(), new ContrabandAnimationRewardFinal(finalTaskHelper, crate, player, holo, r, taskHelpers.size(), index, handler, blockLoc, holoReal, nameStand, soundHearingDistance), 0L, 2L));
                        }
                    }.runTask(MonthlyCrate.getInstance());
                }
                // Won rewards are recorded here, in survivor order.
                wonPrizes.add(r);
                finalTaskHelpers.add(finalTaskHelper);
            }
            // Final messages are sent only when reroll is off; otherwise the last step opens the
            // reroll menu instead.
            if (!crate.isRerollEnabled())
                Utils.sendFinalMessages(this.crate, this.wonPrizes, this.player);
        } else if (taskhelper.getCounter() == floatingTimeBeforeStartingToDisappear * 20 + 15d * floatingSpawningInterval * 20 + 41 + floatingDisappearingInterval * 20 * (14d - this.size) + floatingTimeFinalRewards * 20 + floatingTimeRewardsWonDisplayedToPlayer * 20) {
            // Last step: final reward tasks are cleared, the opening's shared state is undone,
            // prizes are handed out or offered for reroll, and the block is shown again.
            finalTaskHelpers.forEach(e -> {
                if (e != null) e.getContrabandFinalInstance().clear();
            });
            // The cache entry is looked up at the block offset by (-0.2, 0, 0.7); if removal by
            // equality finds nothing, the first entry in the same world within 0.01 of that point
            // is removed instead.
            int locationsBefore = MonthlyCrate.CratesLocations.size();
            //Removing chest location from cache
            MonthlyCrate.CratesLocations.remove(this.blockLoc.clone().add(-0.2, 0, 0.7));
            //If the exact match was not found, fall back to a distance check
            if (locationsBefore == MonthlyCrate.CratesLocations.size()) {
                for (int i = 0; i < MonthlyCrate.CratesLocations.size(); i++) {
                    if (MonthlyCrate.CratesLocations.get(i).getWorld().getName().equalsIgnoreCase(blockLoc.getWorld().getName())) {
                        if (MonthlyCrate.CratesLocations.get(i).distance(this.blockLoc.clone().add(-0.2, 0, 0.7)) < 0.01) {
                            MonthlyCrate.CratesLocations.remove(MonthlyCrate.CratesLocations.get(i));
                            break;
                        }
                    }
                }
            }

            //Unhiding hologram
            if (crate.getHiddenHologramsLocations().containsKey(player.getUniqueId())) {
                // If the opener had this crate's hologram hidden, its location is queued for
                // unhiding.
                if (crate.getHiddenHologramsLocations().get(player.getUniqueId()).contains(this.block.getLocation())) {
                    if (crate.getUnhideHologramLocations().containsKey(player.getUniqueId())) {
                        crate.getUnhideHologramLocations().get(player.getUniqueId()).add(this.block.getLocation());
                    } else
                        crate.getUnhideHologramLocations().put(player.getUniqueId(), new HashSet<>(Arrays.asList(this.block.getLocation())));
                }
            }


            // Each current viewer gets the block back and its hologram queued to show again.
            shownToPlayers.forEach(e -> {
                unhidePublicHolograms(e);
            });

            // The opener no longer counts as opening, and the global opening count drops by one.
            if (MonthlyCrate.PlayersOpeningCrate.contains(player)) MonthlyCrate.PlayersOpeningCrate.remove(player);
            MonthlyCrate.CratesLocationsWithoutPackets.remove(this.block.getLocation());
            MonthlyCrate.GlobalCratesOpening--;
            // NPC and MOB displays are placed again at the crate block.
            if (!crate.getDisplayType().isEmpty() && (crate.getDisplayType().equalsIgnoreCase("NPC") || crate.getDisplayType().equalsIgnoreCase("MOB"))) {
                crate.getDynamicCratePlaceholder().place(this.blockLoc);
            }
            // The opener's placed-crates count drops by one but never below zero.
            if (MonthlyCrate.PlayersPlacedCrates.containsKey(player.getUniqueId())) {
                if (MonthlyCrate.PlayersPlacedCrates.get(player.getUniqueId()) != 0) {
                    MonthlyCrate.PlayersPlacedCrates.put(player.getUniqueId(), MonthlyCrate.PlayersPlacedCrates.get(player.getUniqueId()) - 1);
                }
            }

            // The opening is marked finished in the player's data.
            PlayerData data = PlayerData.get(MonthlyCrate.getInstance(), player.getUniqueId());
            data.setOpeningCrate(false, this.blockLoc);
            // With reroll on, the won rewards and their items go to a reroll menu on the main
            // thread; otherwise the crate is closed in the player's data and a GiveOutRewards
            // entry is queued under the opening ID.
            if (this.crate.isRerollEnabled()) {
                List<ItemStack> prizeItems = new ArrayList<>();
                this.wonPrizes.forEach(prize -> prizeItems.add(prize.getReward()));
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        new RerollReward(player, null, "&eWon Rewards Reroll", crate, wonPrizes, prizeItems, playPackets).openMenu();
                    }
                }.runTask(MonthlyCrate.getInstance());
            } else {
                data.closeCrate();
                this.crate.getRewardsGiveQueue().put(this.uniqueOpeningID, new GiveOutRewards(this.uniqueOpeningID, this.player, wonPrizes, System.currentTimeMillis(), crate));
            }
            //Restoring chest block
            if (block.getType() == XMaterial.PLAYER_HEAD.parseMaterial()) {
                // Player heads need a texture packet; other blocks are resent as they are, or
                // through the crate's entity map entry when this location has one.
                handler.sendPlayerHeadTexturePacket(player, block.getLocation());
            } else {
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        if (!crate.getItemsAdderEntityMap().containsKey(block.getLocation().toString())) {
                            player.sendBlockChange(block.getLocation(), block.getType(), block.getData());
                        } else {
                            crate.getItemsAdderEntityMap().get(block.getLocation().toString()).sendShowPacket(player);
                        }
                    }
                }.runTask(MonthlyCrate.getInstance());
            }
            // Disappear sound, sent to the same listeners as the placing sound.
            MonthlyCrate.sounds.get("Contraband_Animation_Sounds.On_Crate_Disappear").forEach(s -> {
                if (s != null && !s.isEmpty()) {
                    SoundData sound = new SoundData(XSound.matchXSound(s).get(), MonthlyCrate.soundsVolumes.get("Contraband_Animation_Sounds.On_Crate_Disappear_Volume"), MonthlyCrate.soundsVolumes.get("Contraband_Animation_Sounds.On_Crate_Disappear_Pitch"));
                    Set<Player> listeners = new HashSet<>(getNearbyEntitiesSounds());
                    if (player != null && player.isOnline()) listeners.add(player);
                    listeners.forEach(listener -> sound.playTo(listener, blockLoc));
                }
            });
            // clear() cancels the task and sends destroy packets; return skips the increment and
            // packet sending.
            this.clear();
            return;
        }
        // Every other count ends by advancing the counter and refreshing the viewers.
        taskhelper.increment();
        sendPackets();

    }

    /**
     * Ends the opening's visuals: files the destroy-packet snapshot under each player ever shown,
     * sends destroy packets for the current floating and final holograms to all online players,
     * and cancels the task, nulling the helper so later runs return at once.
     */
    public void clear() {
        for (Player player1 : this.shownToPlayersAll) {
            this.crate.getDeletePacketForPlayer().put(player1, allDestroyPackets);
        }
        this.getDestroyPackets().forEach(e -> Bukkit.getOnlinePlayers().forEach(player2 -> {
            handler.sendPacket(player2, e);
        }));
        // Stands spawned in the world go too, the fifteenth among them, which never floats.
        standsReal.forEach(ArmorStands::clear);
        // The null check lets clear() be called again without touching a cancelled task.
        if (taskhelper != null) {
            Bukkit.getScheduler().cancelTask(taskhelper.getTaskID());
            this.taskhelper.cancel();
            this.taskhelper = null;
        }
    }

    /**
     * Starts the floating task for one index with that index's stand, orbit path and reward,
     * repeating every 2 ticks. The index's guaranteed or no-repeat mark overrides the flags passed
     * in. No-repeat helpers are protected only while their count stays below size minus the
     * guaranteed count; extra ones lose their mark and can be removed. Example: size 3 with one
     * guaranteed reward protects at most two no-repeat helpers.
     */
    public void newTaskhelper(int index, boolean guaranteedReward, boolean everPlayedReward) {
        if (guaranteedRewardIndexes.contains(Integer.toString(index))) guaranteedReward = true;
        if (dontRepeatRewardIndexes.contains(Integer.toString(index))) everPlayedReward = true;
        RepeatingTaskHelper taskHelper = new RepeatingTaskHelper();
        taskHelper.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(MonthlyCrate.getInstance(), new ContrabandAnimationReward(taskHelper, crate, player, playPackets ? stands.get(index) : null, locs.get(index), blockLoc.clone(), prizes.get(index), handler, playPackets ? null : standsReal.get(index), soundHearingDistance), 0L, 2L));
        if (guaranteedReward) {
            taskHelpersGuaranteed.add(taskHelper);
        }
        if (everPlayedReward) {
            if (size - guaranteedRewardIndexes.size() > taskHelpersDontRepeat.size()) {
                taskHelpersDontRepeat.add(taskHelper);
            } else {
                dontRepeatRewardIndexes.remove(Integer.toString(index));
            }
        }
        // Every helper, protected or not, goes into taskHelpers, which run() shrinks down to the
        // survivors.
        taskHelpers.add(taskHelper);
    }

    /**
     * Flags come only from the recorded index marks.
     */
    public void newTaskhelper(int index) {
        newTaskhelper(index, false, false);
    }

    /**
     * Lifts the middle stand by one step and turns it 12 degrees. Yaw wraps: reaching exactly 360
     * resets it to 0 and anything above 360 drops by 360; from -90 it climbs to 354, then 366,
     * which becomes 6 on the next call.
     */
    public void teleportStand() {
        // The current position is read back on each call so the rise accumulates.
        Location location = playPackets ? holo.getLocation().clone() : holoReal.getStand().getLocation();
        location.add(0, enderchestHeight, 0);
        location.setYaw(Yaw);
        if (playPackets) {
            this.holo.teleport(location);
            this.holo.createTeleportPacket();
        } else {
            this.holoReal.getStand().teleport(location);
        }
        if (Yaw == 360) Yaw = 0;
        else if (Yaw > 360) Yaw -= 360;
        else Yaw += 12;

    }

    /**
     * Builds a closed vertical loop around the chest for one reward. x and y give the loop's
     * horizontal direction (y is applied to Z); the angle runs from 0 to PI twice in steps of
     * PI/(71 - speed*28). The first half adds the offsets and the second subtracts them, so the
     * path runs from the top down one side and from the bottom up the other. Example at speed 0
     * with x=1, y=0: about 72 points per half, from (0.5, 1.8, 0.5) through (1.8, 0.3, 0.5) down
     * to height -1.2, then back up, plus the height offset.
     */
    List<Location> getLocations(double x, double y, int index) {
        List<Location> loc = new ArrayList<>();
        for (int half = 0; half < 2; half++) {
            for (double i = 0; i <= Math.PI; i += Math.PI / (71 - floatingItemsSpeed * 14 * 2)) {
                double sin = Math.sin(i);
                double cos = Math.cos(i);
                double xOffset = x * sin;
                double zOffset = y * sin;
                double heightOffset;
                // Height offset per item group, matching the arm pose groups in the constructor:
                // tools -1.5, handheld items -0.9, other -0.7.
                if (Utils.checkIfContainsTools(prizes.get(index).getReward().getType())) {
                    heightOffset = -1.5;
                } else if (Utils.checkIfContainsItems(prizes.get(index).getReward().getType())) {
                    heightOffset = -0.9;
                } else {
                    heightOffset = -0.7;
                }
                if (half == 0) {
                    loc.add(chestLocation.clone().add(0, heightOffset, 0).add(xOffset * 1.3 + 0.5, cos * 1.5 + 0.3, zOffset * 1.3 + 0.5));
                } else {
                    loc.add(chestLocation.clone().add(0, heightOffset, 0).subtract(xOffset * 1.3 - 0.5, cos * 1.5 - 0.3, zOffset * 1.3 - 0.5));
                }
            }
        }

        return loc;
    }

    /**
     * Gives each of the fifteen indexes a loop direction, keyed by prizes index; consecutive
     * indexes get different directions, such as (1,1), (0,1), (1,-1) for 0, 1, 2.
     */
    void setupLocations() {
        locs.put(0, getLocations(1, 1, 0));
        locs.put(7, getLocations(1, 0.5, 7));
        locs.put(14, getLocations(1, 0, 14));
        locs.put(2, getLocations(1, -1, 2));
        locs.put(12, getLocations(1, -0.5, 12));
        locs.put(8, getLocations(0.5, 1, 8));
        locs.put(1, getLocations(0, 1, 1));
        locs.put(13, getLocations(-1, 1, 13));
        locs.put(9, getLocations(-0.5, 1, 9));
        locs.put(5, getLocations(0.25, 0.75, 5));
        locs.put(11, getLocations(0.75, 0.25, 11));
        locs.put(3, getLocations(-0.25, -0.75, 3));
        locs.put(6, getLocations(-0.75, -0.25, 6));
        locs.put(10, getLocations(-0.5, -0.5, 10));
        locs.put(4, getLocations(0.5, 0.5, 4));
    }

    /**
     * Runs every count: nearby players plus the opener are processed in async batches, viewers no
     * longer nearby get destroy packets and are dropped, and the helper's viewer set is refreshed
     * from shownToPlayers.
     */
    public void sendPackets() {
        List<Player> currentPlayers = new CopyOnWriteArrayList<>(getNearbyEntities());
        if (player != null && player.isOnline()) currentPlayers.add(player);

        // Example: 25 players give three async tasks of 10, 10 and 5.
        processPlayersInBatches(currentPlayers, 10, this::processPlayer);

        // Destroy packets are built from the current floating and final holograms.
        final List<Object> destroyPackets = getDestroyPackets();

        final Set<Player> toRemove = new HashSet<>();

        // Players who are still online but no longer in range get the destroy packets and are
        // collected in toRemove.
        removePlayersOutOfRange(new CopyOnWriteArrayList<>(shownToPlayers), currentPlayers, destroyPackets, toRemove);

        // Viewers are added to the all-time set before removal, so clear() still reaches players
        // who left range.
        this.shownToPlayersAll.addAll(shownToPlayers);
        shownToPlayers.removeAll(toRemove);

        // Players leaving range get the crate block and hologram back.
        toRemove.forEach(this::unhidePublicHolograms);

        // The helper's viewer set is replaced with the current viewers.
        this.taskhelper.getContrabandShownToPlayers().clear();
        this.taskhelper.getContrabandShownToPlayers().addAll(shownToPlayers);

    }


    /**
     * Splits players into sublists of batchSize, each copied into its own list, and runs each
     * batch on a separate async task.
     */
    private void processPlayersInBatches(List<Player> players, int batchSize, Consumer<Player> playerProcessor) {
        for (int i = 0; i < players.size(); i += batchSize) {
            List<Player> batch = new ArrayList<>(players.subList(i, Math.min(i + batchSize, players.size())));

            new BukkitRunnable() {
                @Override
                public void run() {
                    batch.forEach(playerProcessor);
                }
            }.runTaskAsynchronously(MonthlyCrate.getInstance());
        }
    }

    /**
     * Brings one player up to date for the current count: restores the chest location at the final
     * step, sends the chest block and open packet at counts 36 and 40 to existing viewers, and
     * sends or destroys the middle hologram.
     */
    private void processPlayer(Player player) {
        if (player == null || !player.isOnline()) return;
        // At the final rewards step the chest drawn at chestLocation is replaced by whatever block
        // really stands there.
        if (taskhelper.getCounter() == floatingTimeBeforeStartingToDisappear * 20 + 15d * floatingSpawningInterval * 20 + 41 + floatingDisappearingInterval * 20 * (14d - this.size) + floatingTimeFinalRewards * 20) {
            if (chestLocation.getBlock().getType() == XMaterial.PLAYER_HEAD.parseMaterial()) {
                handler.sendPlayerHeadTexturePacket(player, chestLocation);
            } else {
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        player.sendBlockChange(chestLocation, chestLocation.getBlock().getType(), chestLocation.getBlock().getData());
                    }
                }.runTask(MonthlyCrate.getInstance());
            }
        }
        if (this.shownToPlayers.contains(player)) {
            // The chest block is sent now and again one tick later.
            if (this.taskhelper.getCounter() == 36) {
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        player.sendBlockChange(chestLocation, Helmet.getType(), (byte) directionInteger);
                    }
                }.runTask(MonthlyCrate.getInstance());
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        player.sendBlockChange(chestLocation, Helmet.getType(), (byte) directionInteger);
                    }
                }.runTaskLater(MonthlyCrate.getInstance(), 1);
            } else if (taskhelper.getCounter() == 40) {
                // Count 40 opens the chest for existing viewers.
                handler.sendPacket(player, chestOpenPacket);
            }
            // Middle hologram: its destroy packet once it was marked at count 36, otherwise its
            // current packets.
            if (playPackets && holo != null) {
                if (holo.isTimeToDestroy()) {
                    handler.sendPacket(player, holo.getDestroyPacket());
                } else {
                    holo.sendAllPackets(player);
                }
            }
        } else {
            // A viewer seen for the first time gets, in one go, the chest block and open state
            // that earlier viewers got at counts 36 and 40, as long as the chest stands, that is
            // until the final rewards step. Public holograms are hidden for them, and they are
            // added to shownToPlayers.
            if (this.taskhelper.getCounter() >= 36 && this.taskhelper.getCounter() < floatingTimeBeforeStartingToDisappear * 20 + 15d * floatingSpawningInterval * 20 + 41 + floatingDisappearingInterval * 20 * (14d - this.size) + floatingTimeFinalRewards * 20) {
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        player.sendBlockChange(chestLocation, Helmet.getType(), (byte) directionInteger);
                    }
                }.runTask(MonthlyCrate.getInstance());
            }
            if (this.taskhelper.getCounter() >= 40 && this.taskhelper.getCounter() < floatingTimeBeforeStartingToDisappear * 20 + 15d * floatingSpawningInterval * 20 + 41 + floatingDisappearingInterval * 20 * (14d - this.size) + floatingTimeFinalRewards * 20) {
                handler.sendPacket(player, chestOpenPacket);
            }
            if (playPackets && this.holo != null) {
                if (this.holo.isTimeToDestroy()) {
                    handler.sendPacket(player, this.holo.getDestroyPacket());
                } else {
                    this.holo.sendAllPackets(player, true);
                    hidePublicHolograms(player);
                }
            }
            shownToPlayers.add(player);
        }
    }

    /**
     * Sends destroy packets to online players who were shown the animation but are no longer in
     * currentPlayers, and collects them in toRemove. run() is called directly, so this happens on
     * the calling thread before the method returns.
     */
    private void removePlayersOutOfRange(CopyOnWriteArrayList<Player> shownToPlayers, List<Player> currentPlayers, List<Object> destroyPackets, Set<Player> toRemove) {
        new BukkitRunnable() {
            @Override
            public void run() {
                shownToPlayers.stream()
                        .filter(player -> !currentPlayers.contains(player) && player != null && player.isOnline())
                        .forEach(player -> {
                            destroyPackets.forEach(p -> handler.sendPacket(player, p));
                            toRemove.add(player);
                        });
            }
        }.run();
    }

    /**
     * Default lookup using proximityDistance as the range, which selects the packet or entity mode
     * rule below.
     */
    public Set<Player> getNearbyEntities() {
        return getNearbyEntities(proximityDistance);
    }

    /**
     * Online players in the crate's world within range, tested on squared distance; in individual
     * mode the set is empty.
     */
    public Set<Player> getNearbyEntities(double range) {
        if (individual) return new HashSet<>();
        Collection<? extends Player> entities = Bukkit.getOnlinePlayers();
        final Set<Player> matchingEntities = new HashSet<>();
        for (Player entity : entities) {
            if (entity.getLocation().getWorld() != blockLoc.getWorld()) {
                continue;
            }
            double rangeSquared = blockLoc.distanceSquared(entity.getLocation());
            // howFarShown and proximityDistance are stored squared, matching distanceSquared. In
            // packet mode, a player must be inside the display range and inside the proximity
            // radius, unless visibility is All. Entity mode uses a fixed radius of 10 (100
            // squared). Any other range is compared as a squared value.
            if (range == proximityDistance && playPackets) {
                if (rangeSquared < this.howFarShown && (rangeSquared <= proximityDistance || all)) {
                    matchingEntities.add(entity);
                }
            } else if (range == proximityDistance) {
                if (rangeSquared < 100) {
                    matchingEntities.add(entity);
                }
            } else {
                if (rangeSquared <= range) {
                    matchingEntities.add(entity);
                }
            }
        }
        return matchingEntities;
    }

    /**
     * Hides this crate's block for one player once: the location is added to the player's hidden
     * set, and if it was already there nothing is sent. Otherwise air is sent at the block, or the
     * entity map entry's hide packet when the location has one.
     */
    public void hidePublicHolograms(Player pl) {
        if (crate.getHiddenHologramsLocations().containsKey(pl.getUniqueId())) {
            if (crate.getHiddenHologramsLocations().get(pl.getUniqueId()).contains(blockLoc)) return;
            crate.getHiddenHologramsLocations().get(pl.getUniqueId()).add(blockLoc);
        } else {
            Set<Location> locs = new HashSet<>();
            locs.add(blockLoc);
            crate.getHiddenHologramsLocations().put(pl.getUniqueId(), locs);
        }
        new BukkitRunnable() {
            @Override
            public void run() {
                if (!crate.getItemsAdderEntityMap().containsKey(block.getLocation().toString())) {
                    pl.sendBlockChange(block.getLocation(), Material.AIR, (byte) 0);
                } else {
                    crate.getItemsAdderEntityMap().get(block.getLocation().toString()).sendHidePacket(pl);
                }
            }
        }.runTask(MonthlyCrate.getInstance());
    }

    /**
     * Reverses hidePublicHolograms for one player: a hidden location is queued in the unhide map
     * while the hidden set is left as is, and the block is sent again as a head texture packet,
     * through the entity map entry, or as the real block.
     */
    public void unhidePublicHolograms(Player pl) {
        if (crate.getHiddenHologramsLocations().containsKey(pl.getUniqueId())) {
            if (crate.getHiddenHologramsLocations().get(pl.getUniqueId()).contains(blockLoc)) {
                if (crate.getUnhideHologramLocations().containsKey(pl.getUniqueId())) {
                    crate.getUnhideHologramLocations().get(pl.getUniqueId()).add(blockLoc);
                } else
                    crate.getUnhideHologramLocations().put(pl.getUniqueId(), new HashSet<>(Arrays.asList(blockLoc)));
            }
        }

        if (block.getType() == XMaterial.PLAYER_HEAD.parseMaterial()) {
            handler.sendPlayerHeadTexturePacket(pl, block.getLocation());
        } else {
            new BukkitRunnable() {
                @Override
                public void run() {
                    if (!crate.getItemsAdderEntityMap().containsKey(block.getLocation().toString())) {
                        pl.sendBlockChange(block.getLocation(), block.getType(), block.getData());
                    } else {
                        crate.getItemsAdderEntityMap().get(block.getLocation().toString()).sendShowPacket(pl);
                    }
                }
            }.runTask(MonthlyCrate.getInstance());
        }

    }

    /**
     * Players in the crate's world within soundHearingDistance blocks, squared for the test (8
     * gives 64); empty in individual mode.
     */
    public Set<Player> getNearbyEntitiesSounds() {
        if (individual) return new HashSet<>();
        Collection<? extends Player> entities = Bukkit.getOnlinePlayers();
        final Set<Player> matchingEntities = new HashSet<>();
        for (Player entity : entities) {
            if (entity.getLocation().getWorld() != blockLoc.getWorld()) continue;
            double rangeSquared = blockLoc.distanceSquared(entity.getLocation());
            if (rangeSquared < soundHearingDistance * soundHearingDistance) matchingEntities.add(entity);
        }
        return matchingEntities;
    }

    /**
     * One destroy packet per hologram; the null entries of entity mode are skipped.
     */
    public List<Object> getDestroyPackets() {
        final List<Object> destroyPackets = new ArrayList<>();
        getAllHolograms().forEach(h -> {
            if (h != null) destroyPackets.add(h.getDestroyPacket());
        });
        return destroyPackets;
    }

    /**
     * Holograms of the current floating helpers followed by the final ones; floating rewards
     * already dropped from taskHelpers are not included.
     */
    public List<PacketHologram> getAllHolograms() {
        final List<PacketHologram> allStands = new ArrayList<>();
        this.taskHelpers.forEach(r -> allStands.add(r.getHolo()));
        this.finalTaskHelpers.forEach(r -> allStands.add(r.getHolo()));
        return allStands;
    }
}
