/*
 * Tests /amc preview. It checks the page title and items, and page turning with slot 53 (next) and
 * 52 (back). It checks that nothing can be clicked out of or dragged into the preview. It also
 * checks, on two server versions, that preview items which reach a player's inventory are removed.
 * Preview items carry true AMC and AMC.Reward tags, read with NBT.hasTrueTag.
 */
package me.PM2.AdvancedCrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Map;

import de.tr7zw.advancedcrates.nbtapi.NBT;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class PreviewTest extends PluginTestBase {

    Inventory shown() {
        return steve.getOpenInventory().getTopInventory();
    }

    @Test
    void thePreviewTurnsItsPagesAndLetsNothingOut() {
        steve.performCommand("amc preview Monthly");
        assertEquals("§8Monthly rewards 1/1", title(steve));
        // The preview shows the placeholder unreplaced, since no number is drawn for it.
        assertEquals("§6{random_number} Coins", shown().getItem(0).getItemMeta().getDisplayName());
        assertTrue(NBT.hasTrueTag(shown().getItem(6), "AMC.Reward") && NBT.hasTrueTag(shown().getItem(6), "AMC"));
        // With a single page, slot 53 stays empty.
        assertNull(shown().getItem(53));

        // Each page array has 52 entries, stopping short of the button slots 52 and 53.
        ItemStack[] first = new ItemStack[52], second = new ItemStack[52];
        first[0] = new ItemStack(Material.DIAMOND);
        second[0] = new ItemStack(Material.EMERALD);
        crate("Monthly").getPreviewPages().add(first);
        crate("Monthly").getPreviewPages().add(second);
        steve.performCommand("amc preview Monthly");
        assertTrue(steve.click(53).isCancelled());
        assertEquals("§8Monthly rewards 2/2", title(steve));
        assertEquals(Material.EMERALD, shown().getItem(0).getType());
        assertTrue(data(steve).isInRewardMenu());
        // Raw slot 62 lies in Steve's own inventory below the 54-slot preview; clicks there are
        // cancelled too and the page stays.
        assertTrue(steve.click(54 + 8).isCancelled());
        assertEquals("§8Monthly rewards 2/2", title(steve));
        assertTrue(steve.drag(Map.of(1, new ItemStack(Material.STONE))).isCancelled());
        assertNull(shown().getItem(1));
        steve.click(52);
        assertEquals("§8Monthly rewards 1/2", title(steve));
        steve.closeInventory();
        // Closing the preview clears both the reward-menu flag and the remembered page.
        assertFalse(data(steve).isInRewardMenu());
        assertNull(data(steve).getLastPage());
    }

    @ParameterizedTest
    @ValueSource(strings = {"1.20.4", "1.21"})
    void aPreviewItemTakenOutIsRemovedOnClick(String version) throws IOException {
        start(version, "", "");
        steve.performCommand("amc preview Monthly");
        ItemStack previewItem = shown().getItem(0);
        steve.closeInventory();
        // Two copies of a preview item go in hotbar slots 0 and 7, and a real Coins reward item
        // goes in slot 8 for comparison.
        steve.getInventory().setItem(0, previewItem.clone());
        steve.getInventory().setItem(7, previewItem.clone());
        steve.getInventory().setItem(8, reward("Monthly", "Coins").getReward());
        // Nothing is open: raw slot 5 is the first slot of the player's own inventory.
        assertTrue(steve.click(5).isCancelled());
        // The clicked copy is emptied at once; the copy in slot 7 goes a tick later, while the
        // untagged Coins item stays.
        assertEquals(Material.AIR, steve.getInventory().getItem(0).getType());
        server.tick(1);
        assertNull(steve.getInventory().getItem(7));
        assertNotNull(steve.getInventory().getItem(8));
    }
}
