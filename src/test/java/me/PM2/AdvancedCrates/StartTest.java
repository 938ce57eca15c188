/*
 * Checks what enabling the plugin loads from config.yml: the crate names in order, Monthly's
 * reroll tiers and guaranteed reward, and Weekly's reroll flag, size and low rewards. It also
 * checks that /amc open with an unknown or missing crate name only answers with a message.
 */
package me.PM2.AdvancedCrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.PM2.AdvancedCrates.rewards.CompressedRerollPermission;

import org.junit.jupiter.api.Test;

class StartTest extends PluginTestBase {

    @Test
    void enablingLoadsBothCratesAndAnUnknownCrateStartsNothing() {
        assertEquals(List.of("Monthly", "Weekly"), List.copyOf(plugin.getCrates().keySet()));
        assertEquals(List.of(1, 3, 5), crate("Monthly").getRerollPermissions().stream().map(CompressedRerollPermission::getAmount).toList());
        assertEquals(List.of(reward("Monthly", "Weekly_Key")), crate("Monthly").getGuaranteedRewards());
        assertEquals(List.of(false, 2, 3), List.of(crate("Weekly").isRerollEnabled(), crate("Weekly").getSize(), crate("Weekly").getLowRewards().size()));

        steve.performCommand("amc open nosuchcrate");
        steve.performCommand("amc open");
        // Fifty ticks give any wrongly started opening time to send packets or set an open crate
        // before the checks.
        server.tick(50);
        assertEquals(List.of("§cThere is no crate called §enosuchcrate§c.", "§eUsage: /amc <open|preview|edit> <crate>"), steve.getMessages());
        assertTrue(steve.getReceivedPackets().isEmpty());
        assertNull(data(steve).getOpenCrate());
    }
}
