/*
 * Shared setup for the plugin tests. start writes a config.yml into a JUnit temporary folder,
 * loads the plugin from it on a new server, and joins Steve. The helpers look up crates, rewards,
 * player data, packets and titles on that server. A test needing a different config calls start
 * again, which replaces server, plugin, world and steve, so objects taken before that belong to
 * the old server. After each test, nothingThrew fails it if the server recorded any error.
 */
package me.PM2.AdvancedCrates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;
import me.PM2.AdvancedCrates.rewards.Reward;
import me.PM2.HologramPackets.Packet;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server with the plugin enabled on the shipped config.yml, and Steve standing
 * at block 0, 65, 0.
 */
abstract class PluginTestBase {
    /**
     * JUnit gives each test a fresh directory, so saved crate data lasts only within one test.
     */
    @TempDir
    File dataFolder;
    Server server;
    MonthlyCrate plugin;
    World world;
    Player steve;

    @BeforeEach
    void start() throws IOException {
        start("1.20.4", "", "");
    }

    /**
     * Starts a server of that version, with the config.yml text "from" replaced by "to".
     */
    void start(String version, String from, String to) throws IOException {
        server = Server.start(version);
        // The config comes from the test resources; String.replace changes every occurrence of
        // "from", not just the first.
        try (InputStream config = getClass().getResourceAsStream("/config.yml")) {
            Files.writeString(new File(dataFolder, "config.yml").toPath(), new String(config.readAllBytes()).replace(from, to));
        }
        plugin = (MonthlyCrate) server.loadPlugin(dataFolder);
        world = server.getWorld("world");
        steve = join("Steve", 0);
        // Errors is static; it is cleared once loading is done, so tests' checks of it count only
        // what happens after start.
        MonthlyCrate.Errors.clear();
    }

    @AfterEach
    void nothingThrew() {
        // Runs after every test, so any error the server logged fails the test even when its own
        // assertions passed.
        assertEquals(List.of(), server.getErrors());
    }

    Player join(String name, double x) {
        // Adding 0.5 to x and z puts the player in the centre of block x, 65, 0.
        return server.addPlayer(name, new Location(world, x + 0.5, 65, 0.5));
    }

    Crate crate(String name) {
        return plugin.getCrates().get(name);
    }

    Reward reward(String crate, String name) {
        // Matches the reward whose config path ends in "." + name; get() throws if the crate has
        // no such reward.
        return crate(crate).getRewards().stream().filter(reward -> reward.getPath().endsWith("." + name)).findFirst().get();
    }

    PlayerData data(Player player) {
        return PlayerData.get(plugin, player.getUniqueId());
    }

    /**
     * Steve opens the crate where he stands, and the opening runs to its end.
     */
    void open(String crate) {
        steve.performCommand("amc open " + crate);
        // 440 ticks lets a full opening finish so the claim menu, if any, is open.
        server.tick(440);
    }

    List<Packet> packets(Player player, String kind) {
        // Every received packet is cast to Packet before filtering by kind.
        return player.getReceivedPackets().stream().map(Packet.class::cast).filter(packet -> packet.kind().equals(kind)).collect(Collectors.toList());
    }

    String title(Player player) {
        return player.getOpenInventory().getTitle();
    }
}
