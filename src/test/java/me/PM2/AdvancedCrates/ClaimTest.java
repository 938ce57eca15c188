/*
 * Tests what happens when the rewards of a claim menu are claimed. It covers console commands,
 * items given or dropped at the feet, the broadcast messages, random numbers in commands, reward
 * permissions, and the queue used by an opening without reroll. The claim helper builds a
 * RerollReward menu directly for chosen rewards and closes it, so rewards are claimed without
 * running an opening. The checks read console commands, inventories, messages, and
 * MonthlyCrate.Errors for config problems.
 */
package me.PM2.AdvancedCrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.StreamSupport;

import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.gui.reroll.RerollReward;
import me.PM2.AdvancedCrates.rewards.Reward;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ClaimTest extends PluginTestBase {
    /**
     * The broadcast after a Monthly claim has three numbered reward places; tests fill them with
     * the rewards' coloured names, or leave a place as its literal placeholder.
     */
    static final String MONTHLY_FINAL = "§eSteve §7opened a §6Monthly Crate§7 and won %s§7, %s§7 and %s§7!";

    /**
     * Steve closes the claim menu of these rewards with Esc.
     */
    void claim(Crate crate, Reward... rewards) {
        // The open crate is set as an opening would leave it; closingTheClaimMenuClaimsItsRewards
        // checks that the claim clears it again.
        data(steve).setOpenCrate(crate);
        // The items shown are the rewards' own reward items, in the same order as the rewards.
        new RerollReward(steve, null, "", crate, List.of(rewards), Arrays.stream(rewards).map(Reward::getReward).toList(), true).openMenu();
        // Closing the menu with Esc claims; the two ticks let the giving run before the caller
        // checks.
        steve.closeInventory();
        server.tick(2);
    }

    int count(Player player, Material type) {
        // Sums stack amounts of one material over every inventory slot, skipping empty (null)
        // slots.
        return StreamSupport.stream(player.getInventory().spliterator(), false).filter(item -> item != null && item.getType() == type).mapToInt(ItemStack::getAmount).sum();
    }

    String lastMessage() {
        return steve.getMessages().get(steve.getMessages().size() - 1);
    }

    @Test
    void closingTheClaimMenuClaimsItsRewards() {
        Player alex = join("Alex", 3);
        claim(crate("Monthly"), reward("Monthly", "Coins"), reward("Monthly", "Diamonds"));
        // Coins runs one eco command with a random amount; stripping the prefix leaves that
        // amount, which must lie from 5 to 10.
        String coins = server.getConsoleCommands().get(0).replace("eco give Steve ", "");
        assertTrue(Integer.parseInt(coins) >= 5 && Integer.parseInt(coins) <= 10);
        // Diamonds gives items, not a command, so the eco command is the only console command.
        assertEquals(List.of("eco give Steve " + coins), server.getConsoleCommands());
        assertEquals(3, count(steve, Material.DIAMOND));
        // With two rewards, Coins fills place 1 and Diamonds, as the last reward, fills place 3,
        // so "{ColoredReward:2}" stays as literal text.
        String finalMessage = String.format(MONTHLY_FINAL, "§6" + coins + " Coins", "{ColoredReward:2}", "§b3 Diamonds");
        // Steve gets the Coins reward's own message before the broadcast, which Alex gets alone.
        assertEquals(List.of("§aYou received §6" + coins + " coins§a.", finalMessage), steve.getMessages());
        assertEquals(List.of(finalMessage), alex.getMessages());
        assertEquals(List.of(), MonthlyCrate.Errors);
        assertNull(data(steve).getOpenCrate());

        // The timeout of the closed menu leaves a later claim menu alone.
        data(steve).setOpenCrate(crate("Monthly"));
        new RerollReward(steve, null, "", crate("Monthly"), List.of(reward("Monthly", "Diamonds")), List.of(reward("Monthly", "Diamonds").getReward()), true).openMenu();
        // The first menu opened before the two ticks of claim, so 2 + 1798 = 1800 ticks reaches
        // its timeout; this new menu opened 2 ticks later and must still be untouched, with no
        // extra diamonds or commands.
        server.tick(1798);
        assertEquals(3, count(steve, Material.DIAMOND));
        assertEquals(1, server.getConsoleCommands().size());
    }

    @Test
    void theRewardsOfAnOpeningWithoutRerollAreQueuedThenGiven() {
        steve.performCommand("amc open Weekly");
        // Weekly has reroll off, so 432 ticks in, the opening has ended with its rewards queued
        // and the broadcast sent, and no claim menu is shown.
        server.tick(432);
        assertEquals(1, crate("Weekly").getRewardsGiveQueue().size());
        assertTrue(steve.getMessages().get(0).startsWith("§eSteve §7opened a §eWeekly Crate§7 and won "));
        server.tick(2);
        assertTrue(crate("Weekly").getRewardsGiveQueue().isEmpty());
        // Weekly's size of 2 (see StartTest) means two rewards; the test counts each iron reward
        // as 8 ingots, each golden apple as one, and each command reward as one console command.
        assertEquals(2, count(steve, Material.IRON_INGOT) / 8 + count(steve, Material.GOLDEN_APPLE) + server.getConsoleCommands().size());
    }

    @Test
    void randomNumbersKeepToTheirBounds() throws IOException {
        File file = new File(dataFolder, "test.yml");
        // Three rewards: Whole uses three kinds of placeholder between 5 and 10, Double asks for
        // decimal numbers, and Reversed has its minimum above its maximum.
        Files.writeString(file.toPath(), String.join("\n", "Reroll_Permissions: {Tier: {Permission: none, Amount: 1}}", "Rewards:",
                "  Whole: {Item: {Material: PAPER}, Commands: ['a {random_number}', 'b %new_random_number%', 'c {new_random_number}'], Random_Number_Min: 5, Random_Number_Max: 10}",
                "  Double: {Item: {Material: PAPER}, Commands: ['d {random_number}'], Random_Number_Min: 0.5, Random_Number_Max: 2.5, Random_Number_Double: true}",
                "  Reversed: {Item: {Material: PAPER}, Commands: ['e {random_number}'], Random_Number_Min: 10, Random_Number_Max: 5}"));
        // The crate is built straight from the file and is not among plugin.getCrates().
        Crate crate = new Crate("Test", YamlConfiguration.loadConfiguration(file));
        for (int i = 0; i < 30; i++) {
            // Each claim of all three rewards runs five commands, a to e in that order, so the 150
            // commands are read in steps of 5.
            claim(crate, crate.getRewards().toArray(new Reward[0]));
        }
        List<String> commands = server.getConsoleCommands();
        List<Double> whole = new ArrayList<>();
        boolean newNumberPerCommand = false;
        for (int i = 0; i < commands.size(); i += 5) {
            // substring(2) drops the letter and space, leaving the number.
            for (int j = 0; j < 3; j++) whole.add(Double.parseDouble(commands.get(i + j).substring(2)));
            // Becomes true once any claim gives b and c different numbers, showing that the
            // new_random_number placeholders draw again for each command.
            newNumberPerCommand |= !commands.get(i + 1).substring(2).equals(commands.get(i + 2).substring(2));
            double number = Double.parseDouble(commands.get(i + 3).substring(2));
            // The decimal number must be printed with a point and lie from 0.5 to 2.5, with 2.51
            // as the upper limit of the check.
            assertTrue(commands.get(i + 3).contains(".") && number >= 0.5 && number < 2.51, commands.get(i + 3));
            // With the minimum of 10 above the maximum of 5, the number is expected to be 10 every
            // time, with one error per claim (30 in all).
            assertEquals("e 10", commands.get(i + 4));
        }
        assertTrue(whole.stream().allMatch(number -> number >= 5 && number <= 10 && number == Math.floor(number)), whole.toString());
        // More than one distinct value over 30 claims shows the numbers really vary.
        assertTrue(whole.stream().distinct().count() > 1 && newNumberPerCommand);
        assertEquals(30, MonthlyCrate.Errors.size());
        assertTrue(MonthlyCrate.Errors.get(0).contains("Crates.Test.Rewards.Reversed"));
    }

    @Test
    void theFinalMessagesNumberAllButTheLastReward() {
        claim(crate("Monthly"), reward("Monthly", "Diamonds"));
        // A single reward is both first and last, so Diamonds fills places 1 and 3 and place 2
        // stays literal.
        assertEquals(String.format(MONTHLY_FINAL, "§b3 Diamonds", "{ColoredReward:2}", "§b3 Diamonds"), lastMessage());
        claim(crate("Monthly"), reward("Monthly", "Coins"), reward("Monthly", "Weekly_Key"), reward("Monthly", "Diamonds"));
        // Three rewards fill all three places in order; the Coins amount is random, so a regex
        // matches it.
        assertTrue(lastMessage().matches(String.format(MONTHLY_FINAL, "§6\\d+ Coins", "§eWeekly Key", "§b3 Diamonds")), lastMessage());
        // The claim menu's timeout fills them by the same rule.
        Player alex = join("Alex", 3);
        Reward diamonds = reward("Monthly", "Diamonds");
        new RerollReward(alex, null, "", crate("Monthly"), List.of(diamonds), List.of(diamonds.getReward()), true).openMenu();
        // Alex's menu is never closed, so after 1800 ticks its timeout claims, and the broadcast
        // matches Steve's apart from the name.
        server.tick(1800);
        assertEquals(String.format(MONTHLY_FINAL, "§b3 Diamonds", "{ColoredReward:2}", "§b3 Diamonds").replace("Steve", "Alex"), alex.getMessages().get(0));
    }

    @Test
    void aGivenItemDropsAtTheFeetWhenTheInventoryIsFull() {
        for (int slot = 0; slot < 36; slot++) {
            // Slots 0 to 35 are the main inventory and hotbar; one stone in each leaves no room
            // for diamonds.
            steve.getInventory().setItem(slot, new ItemStack(Material.STONE));
        }
        claim(crate("Monthly"), reward("Monthly", "Diamonds"));
        // The diamonds are expected to be the only entity in the world; the cast treats every
        // entity as a dropped Item.
        assertEquals(List.of(new ItemStack(Material.DIAMOND, 3)), world.getEntities().stream().map(entity -> ((Item) entity).getItemStack()).toList());
    }

    @Test
    void aRewardNeedsItsPermission() {
        Player alex = join("Alex", 3);
        // Without amc.reward.sword, the Sword reward gives no sword and no broadcast; with the
        // permission added, both happen.
        claim(crate("Monthly"), reward("Monthly", "Sword"));
        assertEquals(0, count(steve, Material.DIAMOND_SWORD));
        assertFalse(alex.getMessages().contains("§eSteve §7won the §bMonthly Sword§7!"));
        steve.addPermission("amc.reward.sword");
        claim(crate("Monthly"), reward("Monthly", "Sword"));
        assertEquals(1, count(steve, Material.DIAMOND_SWORD));
        assertTrue(alex.getMessages().contains("§eSteve §7won the §bMonthly Sword§7!"));
    }
}
