/*
 * Boots the plugin and serves /amc. onEnable stores the instance, copies top-level config values
 * into defaultConfig, flattens the Sounds section into sounds and soundsVolumes, and builds the
 * messages map and one Crate per Crates key. The static helpers read this state through instance,
 * so onEnable must have run before them. Each command looks a crate up by name and passes it to
 * the preview page, the editor or openCrate. openCrate records the opening in the shared static
 * lists and counters, then starts a ContrabandAnimation that ticks once per server tick.
 */
package me.PM2.AdvancedCrates;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.PM2.AdvancedCrates.animations.contraband.ContrabandAnimation;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.gui.RewardPreviewPage;
import me.PM2.AdvancedCrates.gui.previeweditor.CratePreviewEditor;
import me.PM2.AdvancedCrates.gui.previeweditor.CustomRewardDisplayer;
import me.PM2.AdvancedCrates.listeners.InventoryActionListener;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;
import me.PM2.AdvancedCrates.utils.Common;
import me.PM2.AdvancedCrates.utils.RepeatingTaskHelper;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin's start: loads the settings, messages, sounds and crates of config.yml, registers the
 * inventory listener and runs /amc.
 */
public class MonthlyCrate extends JavaPlugin {
    /**
     * Set first in onEnable; openCrate and getInstance depend on it, so they work only after the
     * plugin is enabled.
     */
    private static MonthlyCrate instance;

    public static boolean debug = false;
    //Configuration problems found while rewards are given.
    public static List<String> Errors = new ArrayList<>();
    /**
     * Radius in blocks for showing packet holograms; the viewer search in
     * ContrabandAnimationReward never goes past it, even when a crate's Proximity is larger.
     */
    public static int howFarShownPackets = 32;
    /**
     * Raw top-level config values by key; readers cast them, so Contraband_Height must load as a
     * Double, for example 2.0 rather than 2.
     */
    public static Map<String, Object> defaultConfig = new HashMap<>();
    /**
     * Keyed by a flattened sound path plus a suffix, such as
     * Contraband_Animation_Sounds.On_Reward_Won_Volume or _Pitch.
     */
    public static Map<String, Integer> soundsVolumes = new HashMap<>();
    public static Map<String, List<String>> sounds = new HashMap<>();

    //Openings under way: their locations, openers and counts.
    public static List<Location> CratesLocations = new ArrayList<>();
    /**
     * Locations passed to openCrate that are still opening; openCrate refuses any location already
     * in this list.
     */
    public static List<Location> CratesLocationsWithoutPackets = new ArrayList<>();
    public static List<Player> PlayersOpeningCrate = new ArrayList<>();
    public static int GlobalCratesOpening = 0;
    public static Map<UUID, Integer> PlayersPlacedCrates = new HashMap<>();

    private final Map<String, String> messages = new HashMap<>();
    /**
     * Crates by config name, kept in the order getKeys returned them; lookups are case-sensitive.
     */
    private final Map<String, Crate> crates = new LinkedHashMap<>();
    private final Collection<RepeatingTaskHelper> contrabandBlockProtection = new ArrayList<>();

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();
        debug = getConfig().getBoolean("Debug");
        howFarShownPackets = getConfig().getInt("Packets_Display_Distance", 32);
        for (String key : getConfig().getKeys(false)) {
            defaultConfig.put(key, getConfig().get(key));
        }
        loadSounds(getConfig().getConfigurationSection("Sounds"), "");
        ConfigurationSection messagesSection = getConfig().getConfigurationSection("Messages");
        for (String key : messagesSection.getKeys(false)) {
            messages.put(key, messagesSection.getString(key));
        }
        ConfigurationSection cratesSection = getConfig().getConfigurationSection("Crates");
        for (String name : cratesSection.getKeys(false)) {
            crates.put(name, new Crate(name, cratesSection.getConfigurationSection(name)));
        }
        getServer().getPluginManager().registerEvents(new InventoryActionListener(this), this);
        getCommand("amc").setExecutor(this);
    }

    /**
     * Flattens nested sections into dotted keys. For Sounds: Contraband_Animation_Sounds:
     * {On_Reward_Won: [list], On_Reward_Won_Volume: 1}, the list goes into sounds under
     * Contraband_Animation_Sounds.On_Reward_Won and the 1 goes into soundsVolumes under
     * Contraband_Animation_Sounds.On_Reward_Won_Volume, which are the keys playSound looks up.
     */
    private void loadSounds(ConfigurationSection section, String prefix) {
        for (String key : section.getKeys(false)) {
            if (section.isConfigurationSection(key)) {
                loadSounds(section.getConfigurationSection(key), prefix + key + ".");
            } else if (section.isList(key)) {
                sounds.put(prefix + key, section.getStringList(key));
            } else {
                // Every non-list leaf is read as an int, so a pitch written as 1.5 becomes 1.
                soundsVolumes.put(prefix + key, section.getInt(key));
            }
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Consoles, and calls with fewer than two arguments, get the usage text; args[0] is the
        // action and args[1] is the crate name.
        if (!(sender instanceof Player) || args.length < 2) {
            Common.tell(sender, messages.get("Command_Usage"));
            return true;
        }
        Player player = (Player) sender;
        // The crate is looked up before the action is checked, so an unknown crate is reported
        // even when the action is also unknown.
        Crate crate = crates.get(args[1]);
        if (crate == null) {
            Common.tell(player, messages.get("Unknown_Crate").replace("{crate}", args[1]));
        } else if (args[0].equalsIgnoreCase("open")) {
            // Uses the location of the block the player stands in, with whole coordinates, so
            // repeated opens at one spot match the duplicate check in openCrate.
            openCrate(player.getLocation().getBlock().getLocation(), player, crate.getName(), getConfig().getBoolean("Open_With_Packets"));
        } else if (args[0].equalsIgnoreCase("preview")) {
            new RewardPreviewPage(crate, CustomRewardDisplayer.getPreviewPages(crate), 0).open(player);
        } else if (args[0].equalsIgnoreCase("edit")) {
            new CratePreviewEditor(player, crate).openMenu();
        } else {
            Common.tell(player, messages.get("Command_Usage"));
        }
        return true;
    }

    /**
     * Starts the Contraband animation of a crate at a location; a place where a crate is already
     * opening is refused. The animation's last step undoes this bookkeeping.
     */
    public static void openCrate(Location location, Player player, String crateName, boolean packets) {
        // Location.equals compares by value, so a second open on the same block is refused before
        // any shared state changes.
        if (CratesLocationsWithoutPackets.contains(location)) {
            Common.tell(player, instance.messages.get("Crate_Already_Opening"));
            return;
        }
        Crate crate = instance.crates.get(crateName);
        CratesLocationsWithoutPackets.add(location);
        // The clone leaves the stored block location unchanged; the copy is shifted -0.2 on x and
        // 0.7 on z, so block 10,64,20 becomes 9.8,64,20.7.
        CratesLocations.add(location.clone().add(-0.2, 0, 0.7));
        PlayersOpeningCrate.add(player);
        GlobalCratesOpening++;
        PlayersPlacedCrates.merge(player.getUniqueId(), 1, Integer::sum);
        PlayerData data = PlayerData.get(instance, player.getUniqueId());
        data.setOpenCrate(crate);
        data.setOpeningCrate(true, location);
        if (crate.getDisplayType().equalsIgnoreCase("NPC") || crate.getDisplayType().equalsIgnoreCase("MOB")) {
            crate.getDynamicCratePlaceholder().remove(location);
        }
        // The helper is created first because the animation takes it. Its task ID exists only
        // after scheduling, so it is set afterwards. The timer starts with no delay and repeats
        // every tick.
        RepeatingTaskHelper taskHelper = new RepeatingTaskHelper();
        taskHelper.setTaskID(new ContrabandAnimation(taskHelper, location.getBlock(), crate, crateName, player, instance, packets).runTaskTimer(instance, 0L, 1L).getTaskId());
    }

    /**
     * The way the player looks: yaw 0 is South, 90 West, 180 North and 270 East.
     */
    public static String getPlayerDirection(Player player) {
        // Brings any yaw into the range 0 to 360: -90 becomes (-90 + 360) % 360 = 270, which
        // returns East.
        float yaw = (player.getLocation().getYaw() % 360 + 360) % 360;
        if (yaw < 45 || yaw >= 315) return "South";
        if (yaw < 135) return "West";
        if (yaw < 225) return "North";
        return "East";
    }

    public static MonthlyCrate getInstance() {
        return instance;
    }

    public Map<String, String> getMessages() {
        return messages;
    }

    public Map<String, Crate> getCrates() {
        return crates;
    }

    public Collection<RepeatingTaskHelper> getContrabandBlockProtection() {
        return contrabandBlockProtection;
    }
}
