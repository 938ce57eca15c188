/*
 * Tests the menu that opens once a crate opening ends. It covers collecting, previewing the won
 * rewards, rerolling under permission tiers, the timeout, and which clicks are cancelled. Each
 * test starts from the fresh server built by PluginTestBase and usually runs an opening to its end
 * with open. It then drives the menu with clicks, closes and ticks, and checks console commands,
 * messages and PlayerData. In the claim menu, slot 2 collects, slot 4 previews and slot 6 rerolls.
 */
package me.PM2.AdvancedCrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ClaimMenuTest extends PluginTestBase {
    /**
     * The claim menu's expected title; comparing title(steve) to it is how the tests tell that the
     * claim menu is the open one.
     */
    static final String CLAIM_MENU = "§a§lCollect prize?";
    /**
     * keysGiven counts exact matches of this console command, so the count shows how many times
     * the won rewards were handed out.
     */
    static final String KEY_COMMAND = "crate givekey Steve Weekly";

    ItemStack slot(int slot) {
        return steve.getOpenInventory().getTopInventory().getItem(slot);
    }

    long keysGiven() {
        return server.getConsoleCommands().stream().filter(KEY_COMMAND::equals).count();
    }

    /**
     * With no inventory open, a player's top inventory is the CRAFTING view, so this type means no
     * menu is open.
     */
    boolean nothingOpen() {
        return steve.getOpenInventory().getTopInventory().getType() == InventoryType.CRAFTING;
    }

    @Test
    void collectGivesTheWonRewardsOnce() {
        // Alex stands three blocks away, so he receives the broadcast of what Steve won.
        Player alex = join("Alex", 3);
        open("Monthly");
        assertEquals(CLAIM_MENU, title(steve));
        steve.click(2);
        // Two ticks pass before checking, because the giving runs after the click rather than
        // inside it.
        server.tick(2);
        assertEquals(1, keysGiven());
        assertTrue(alex.getMessages().get(0).startsWith("§eSteve §7opened a §6Monthly Crate§7 and won "));
        assertTrue(nothingOpen());
        assertFalse(MonthlyCrate.CratesLocationsWithoutPackets.contains(new Location(world, 0, 65, 0)));
        assertEquals(0, data(steve).getRerolledAmount());

        // A later unrelated chest, a click on its slot 2 and 1800 ticks (the claim menu's timeout
        // span) must neither give the rewards again nor broadcast again.
        steve.openInventory(Bukkit.createInventory(null, 9, "Chest"));
        steve.click(2);
        steve.closeInventory();
        server.tick(1800);
        assertEquals(1, keysGiven());
        assertEquals(1, alex.getMessages().size());
    }

    @Test
    void previewShowsTheWonRewardsAndGoesBack() {
        open("Monthly");
        // Slot 4 opens the preview, whose slot 2 is expected to hold the third won reward (list
        // index 2).
        steve.click(4);
        assertEquals("§f§lWon Rewards Preview", title(steve));
        assertEquals(data(steve).getCratesClaimRewardList().get(2).getReward(), slot(2));
        steve.closeInventory();
        // One tick after the preview closes, the claim menu is back and nothing has been given.
        server.tick(1);
        assertEquals(CLAIM_MENU, title(steve));
        assertEquals(0, keysGiven());
    }

    @Test
    void rerollsAreLimitedByThePermissionTiers() throws IOException {
        open("Monthly");
        // Without any amc.reroll permission, the reroll button has no enchantments and clicking it
        // leaves the claim menu as it is.
        assertFalse(slot(6).getItemMeta().hasEnchants());
        steve.click(6);
        assertEquals(CLAIM_MENU, title(steve));

        steve.addPermission("amc.reroll.1");
        // The menu is rebuilt by going to the preview and back, so the button reflects the newly
        // added permission.
        steve.click(4);
        steve.closeInventory();
        server.tick(1);
        assertTrue(slot(6).getItemMeta().hasEnchants());
        steve.click(6);
        assertTrue(nothingOpen());
        // The reroll click closes the menu for a new opening; after 440 ticks, the span open
        // waits, the claim menu is back with one reroll recorded.
        server.tick(440);
        assertEquals(CLAIM_MENU, title(steve));
        assertEquals(1, data(steve).getRerolledAmount());
        assertFalse(slot(6).getItemMeta().hasEnchants());
        assertTrue(String.join(" ", slot(6).getItemMeta().getLore()).contains("§6Gold"));
        // With amc.reroll.1's single reroll used up, another click must start no opening, so
        // GlobalCratesOpening stays the same.
        int openings = MonthlyCrate.GlobalCratesOpening;
        steve.click(6);
        assertEquals(CLAIM_MENU, title(steve));
        assertEquals(openings, MonthlyCrate.GlobalCratesOpening);
        assertEquals(0, keysGiven());

        // Rerolls allowed, but no tier named: the menu still opens, with rerolling unavailable.
        start("1.20.4", "Reroll: false", "Reroll: true");
        // Weekly has rerolls off in the loaded config (see StartTest); the start above turns every
        // "Reroll: false" into true before this opening.
        open("Weekly");
        assertEquals(CLAIM_MENU, title(steve));
        assertTrue(String.join(" ", slot(6).getItemMeta().getLore()).contains("Not available"));
    }

    @Test
    void theTimeoutGivesTheRewardsWhenNothingWasChosen() {
        steve.performCommand("amc open Monthly");
        // Ticking one at a time until a menu appears starts the count exactly when the claim menu
        // opens.
        while (nothingOpen()) {
            server.tick(1);
        }
        // The timeout fires on the 1800th tick after the menu appeared: nothing at 1799, the
        // message at 1800.
        server.tick(1799);
        assertTrue(steve.getMessages().isEmpty());
        server.tick(1);
        assertTrue(steve.getMessages().contains("§cYou took too long to decide, so your rewards were given to you."));
        assertTrue(nothingOpen());
        // The rewards go out one tick after the timeout closes the menu.
        server.tick(1);
        assertEquals(1, keysGiven());
    }

    @Test
    void menuClicksGoToTheMenuAndMoveNothing() {
        open("Monthly");
        assertTrue(steve.click(0).isCancelled());
        // A plain click on raw slot 9 goes through, but shift-moving from it and dragging into the
        // menu are cancelled, so no item reaches the menu.
        assertFalse(steve.click(9).isCancelled());
        assertTrue(steve.click(9, InventoryAction.MOVE_TO_OTHER_INVENTORY).isCancelled());
        assertTrue(steve.drag(Map.of(0, new ItemStack(Material.STONE))).isCancelled());
        assertNull(slot(0));
        steve.closeInventory();
        // Closing the menu clears the player's open menu after one tick.
        server.tick(1);
        assertNull(data(steve).getOpenMenu());
    }
}
