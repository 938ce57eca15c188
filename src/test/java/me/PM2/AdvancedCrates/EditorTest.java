/*
 * Tests the preview editor opened by /amc edit. It checks item placement by drag, page turning
 * with slots 53 (next) and 52 (back), and saving on close. It also checks that a new server loaded
 * from the same data folder shows the saved pages in /amc preview.
 */
package me.PM2.AdvancedCrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class EditorTest extends PluginTestBase {

    @Test
    void theEditedLayoutIsSavedAndShownInThePreview() {
        steve.performCommand("amc edit Monthly");
        Inventory editor = steve.getOpenInventory().getTopInventory();
        assertEquals("§8Preview editor: Monthly", title(steve));
        assertEquals(Material.GOLD_INGOT, editor.getItem(0).getType());
        // The drag event is cancelled, yet the diamond ends up in slot 3, so the editor places the
        // dragged item itself.
        assertTrue(steve.drag(Map.of(3, new ItemStack(Material.DIAMOND))).isCancelled());
        assertEquals(Material.DIAMOND, editor.getItem(3).getType());
        // Slot 53 turns to a new, empty page inside the same inventory object rather than opening
        // another one.
        assertTrue(steve.click(53).isCancelled());
        assertSame(editor, steve.getOpenInventory().getTopInventory());
        assertNull(editor.getItem(0));
        steve.drag(Map.of(10, new ItemStack(Material.EMERALD)));
        // Slot 52 goes back to page one, which still holds the diamond.
        steve.click(52);
        assertEquals(Material.DIAMOND, editor.getItem(3).getType());
        steve.closeInventory();
        server.tick(1);
        assertNull(data(steve).getOpenMenu());

        // After a restart the preview shows the saved pages.
        server = Server.start();
        // The new server loads from the same temporary folder, so only what the editor saved
        // carries over; the title 1/2 shows both edited pages were kept.
        server.loadPlugin(dataFolder);
        Player alex = server.addPlayer("Alex", steve.getLocation());
        alex.performCommand("amc preview Monthly");
        Inventory preview = alex.getOpenInventory().getTopInventory();
        assertEquals("§8Monthly rewards 1/2", alex.getOpenInventory().getTitle());
        assertEquals(Material.GOLD_INGOT, preview.getItem(0).getType());
        assertEquals(Material.DIAMOND, preview.getItem(3).getType());
        alex.click(53);
        assertEquals(Material.EMERALD, alex.getOpenInventory().getTopInventory().getItem(10).getType());
    }
}
