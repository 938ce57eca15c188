/*
 * Tests the crate opening as other players see it. It covers a packet-based opening (spawn,
 * equipment, metadata and destroy packets, block changes and sounds), the entity-based variant,
 * which players count as viewers, and which rewards float. Packets are read by kind through the
 * base class's packets helper, and ids reduces them to entity ids, so spawned and destroyed
 * entities can be compared. Tests also check that the static bookkeeping in MonthlyCrate is undone
 * once the opening ends.
 */
package me.PM2.AdvancedCrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import me.PM2.HologramPackets.Packet;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.entity.Player.BlockChange;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class OpeningTest extends PluginTestBase {

    Set<Integer> ids(Player player, String kind) {
        // Distinct entity ids of the packets of one kind that the player received.
        return packets(player, kind).stream().map(Packet::entityId).collect(Collectors.toSet());
    }

    long sounds(Player player, Sound sound) {
        return player.getSounds().stream().filter(played -> played.sound() == sound).count();
    }

    @Test
    void aPacketOpeningRunsEveryPhaseAndUndoesItsBookkeeping() {
        Player alex = join("Alex", 3);
        Location block = new Location(world, 0, 65, 0);
        int openings = MonthlyCrate.GlobalCratesOpening;
        steve.performCommand("amc open Monthly");
        // A second open at the same spot is refused with a message and must not raise
        // GlobalCratesOpening again.
        steve.performCommand("amc open Monthly");
        assertEquals(List.of("§cA crate is already opening here."), steve.getMessages());
        assertEquals(openings + 1, MonthlyCrate.GlobalCratesOpening);

        server.tick(2);
        // The first SPAWN packet Alex gets is the chest stand; an EQUIPMENT packet's detail is a
        // list of slot name then item, so get(1) is the item.
        Packet chestStand = packets(alex, "SPAWN").get(0);
        assertEquals(Material.ENDER_CHEST, ((ItemStack) ((List<?>) packets(alex, "EQUIPMENT").get(0).detail()).get(1)).getType());
        server.tick(40);
        // 42 ticks in, an ender chest block change with data 2 appears three blocks above the
        // crate (y 68 against 65), and the chest stand is destroyed.
        assertTrue(alex.getBlockChanges().contains(new BlockChange(new Location(world, 0, 68, 0), Material.ENDER_CHEST, (byte) 2)));
        assertTrue(ids(alex, "DESTROY").contains(chestStand.entityId()));
        assertEquals(1, packets(alex, "CHEST_OPEN").size());

        // This brings the total to 440 ticks, the full opening.
        server.tick(398);
        // The chest stand and fourteen floating rewards, all gone again; three showed their names.
        assertEquals(15, ids(alex, "SPAWN").size());
        // Every id that was spawned was also destroyed.
        assertEquals(ids(alex, "SPAWN"), ids(alex, "DESTROY"));
        // Metadata packets whose first detail entry is not empty show a name; three distinct
        // entities got one, as many as the three rewards won (checked below).
        assertEquals(3, packets(alex, "METADATA").stream().filter(packet -> !((List<?>) packet.detail()).get(0).equals("")).map(Packet::entityId).distinct().count());
        assertEquals(11, sounds(alex, Sound.ENTITY_ITEM_PICKUP));
        assertEquals(List.of(1L, 1L), List.of(sounds(alex, Sound.BLOCK_ENDER_CHEST_OPEN), sounds(alex, Sound.BLOCK_CHEST_CLOSE)));
        // Alex's last block change sets the crate position to air with data 0.
        assertEquals(new BlockChange(block, Material.AIR, (byte) 0), alex.getBlockChanges().get(alex.getBlockChanges().size() - 1));

        // Once the opening ends, the crate location, the opening player, the global count and
        // Steve's placed-crate count are all back to their starting state.
        assertFalse(MonthlyCrate.CratesLocationsWithoutPackets.contains(block));
        assertTrue(MonthlyCrate.CratesLocations.stream().noneMatch(location -> location.getWorld() == world));
        assertFalse(MonthlyCrate.PlayersOpeningCrate.contains(steve));
        assertEquals(openings, MonthlyCrate.GlobalCratesOpening);
        assertEquals(0, MonthlyCrate.PlayersPlacedCrates.get(steve.getUniqueId()));
        assertEquals("§a§lCollect prize?", title(steve));
        assertEquals(3, data(steve).getCratesClaimRewardList().size());
    }

    @Test
    void anEntityOpeningSpawnsStandsInTheWorldAndLeavesNone() throws IOException {
        // Every "Open_With_Packets: true" becomes false, so the opening uses real entities.
        start("1.20.4", "Open_With_Packets: true", "Open_With_Packets: false");
        steve.performCommand("amc open Monthly");
        server.tick(5);
        assertEquals(16, world.getEntities().size());
        server.tick(100);
        List<Location> orbiting = new ArrayList<>();
        for (int i = 0; i < 2; i++, server.tick(2)) {
            // The first armor stand with an item in its main hand is sampled twice, 2 ticks apart;
            // different locations show it moving. The cast treats every entity as an ArmorStand.
            world.getEntities().stream().map(ArmorStand.class::cast).filter(stand -> stand.getEquipment().getItemInMainHand() != null)
                    .findFirst().ifPresent(stand -> orbiting.add(stand.getLocation()));
        }
        assertEquals(15, world.getEntities().size());
        assertFalse(orbiting.get(0).equals(orbiting.get(1)));
        server.tick(335);
        // By 442 ticks every entity is gone, and Steve got no SPAWN packets in this mode.
        assertEquals(List.of(), world.getEntities());
        assertTrue(packets(steve, "SPAWN").isEmpty());
        assertEquals("§a§lCollect prize?", title(steve));
    }

    @Test
    void theViewersFollowTheCrateVisibility() throws IOException {
        // The viewers stand at x 3, 20 and 40.
        Player near = join("Alex", 3), far = join("Bob", 20), farther = join("Carl", 40);
        world.getBlockAt(0, 65, 0).setType(Material.PLAYER_HEAD);
        // Weekly shows itself to the players within its Proximity of 6 blocks.
        open("Weekly");
        assertFalse(packets(near, "SPAWN").isEmpty());
        // Bob, 20 blocks away, is outside Weekly's 6 and gets neither packets, block changes nor
        // sounds.
        assertTrue(packets(far, "SPAWN").isEmpty() && far.getBlockChanges().isEmpty());
        assertEquals(1, sounds(near, Sound.BLOCK_ENDER_CHEST_OPEN));
        assertTrue(far.getSounds().isEmpty());
        // The player-head crate comes back with its texture for every viewer.
        assertTrue(packets(near, "HEAD_TEXTURE").stream().anyMatch(packet -> packet.detail().equals(new Location(world, 0, 65, 0))));
        // Monthly shows itself to everyone within the display distance of 32 blocks.
        open("Monthly");
        // Bob at 20 blocks is within 32 and sees Monthly; Carl at 40 is not.
        assertFalse(packets(far, "SPAWN").isEmpty());
        assertTrue(packets(farther, "SPAWN").isEmpty());

        // Every "Visibility: All" becomes Individual; start builds a new server, so Alex must join
        // again, and now only the opener sees the opening, even from 1 block away.
        start("1.20.4", "Visibility: All", "Visibility: Individual");
        Player beside = join("Alex", 1);
        open("Monthly");
        assertFalse(packets(steve, "SPAWN").isEmpty());
        assertTrue(packets(beside, "SPAWN").isEmpty() && beside.getBlockChanges().isEmpty());
    }

    @Test
    void aViewerWhoLeavesGetsTheCrateBackAtOnce() {
        world.getBlockAt(0, 65, 0).setType(Material.STONE);
        Player leaving = join("Alex", 3);
        steve.performCommand("amc open Weekly");
        server.tick(100);
        // Alex moves 20 blocks away mid-opening; within 2 ticks he gets the real stone block back
        // at the crate position.
        leaving.teleport(new Location(world, 20.5, 65, 0.5));
        server.tick(2);
        assertTrue(leaving.getBlockChanges().contains(new BlockChange(new Location(world, 0, 65, 0), Material.STONE, (byte) 0)));
    }

    @Test
    void blacklistedRewardsNeverFloatAndGuaranteedOnesAlwaysWin() {
        // amc.vip lets Steve win the VIP Rank reward, which still must never float.
        steve.addPermission("amc.vip");
        open("Monthly");
        Map<Integer, String> floating = new TreeMap<>();
        // HAND equipment packets are the floating rewards; the TreeMap orders them by entity id,
        // which the test takes as spawn order when it reads the first six.
        packets(steve, "EQUIPMENT").stream().filter(packet -> ((List<?>) packet.detail()).get(0).equals("HAND"))
                .forEach(packet -> floating.put(packet.entityId(), ((ItemStack) ((List<?>) packet.detail()).get(1)).getItemMeta().getDisplayName()));
        assertEquals(14, floating.size());
        assertFalse(floating.containsValue("§6VIP Rank"));
        // Without repeats the guaranteed key and the five other rewards float once each first.
        assertEquals(6, new HashSet<>(new ArrayList<>(floating.values()).subList(0, 6)).size());
        // The guaranteed Weekly_Key is among the won rewards.
        assertTrue(data(steve).getCratesClaimRewardList().contains(reward("Monthly", "Weekly_Key")));
    }
}
