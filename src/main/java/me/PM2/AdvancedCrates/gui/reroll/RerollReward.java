/*
 * Shows a three-slot claim menu after a crate opening, where the player collects the won rewards,
 * previews them, or rerolls by opening the same crate again. The constructor records this menu and
 * its rewards in the player's PlayerData and schedules checkIfDecided, which claims the rewards
 * itself if no choice has been made by then. openMenu computes canReroll from the player's reroll
 * permissions and their rerolled count, and manageClick reads that flag when slot 6 is clicked.
 * Collecting or timing out gives every reward, broadcasts the crate's final messages, frees the
 * crate location and resets the rerolled count to 0, while a reroll raises the count by one.
 */
package me.PM2.AdvancedCrates.gui.reroll;

import com.cryptomorin.xseries.XMaterial;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.gui.Menu;
import me.PM2.AdvancedCrates.inventory.InventoryBuilder;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;
import me.PM2.AdvancedCrates.rewards.CompressedRerollPermission;
import me.PM2.AdvancedCrates.rewards.ItemBuilder;
import me.PM2.AdvancedCrates.rewards.Reward;
import me.PM2.AdvancedCrates.utils.Common;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

import static me.PM2.AdvancedCrates.MonthlyCrate.debug;
import static me.PM2.AdvancedCrates.MonthlyCrate.getInstance;
import static me.PM2.AdvancedCrates.MonthlyCrate.openCrate;

public class RerollReward extends Menu {

    Crate crate;
    List<Reward> rewards;
    PlayerData pData;
    Player pl;
    /**
     * Prize items from the opening; the last entry is used for the {Reward:best} placeholders.
     */
    List<ItemStack> prizes;
    boolean playPackets;
    /**
     * Set by openMenu and read by the reroll click, so it reflects the permissions and count from
     * the last time the menu was drawn.
     */
    boolean canReroll = false;
    /**
     * Becomes true after a collect or a reroll, which stops the pending timeout from claiming the
     * rewards a second time.
     */
    boolean decided = false;

    public RerollReward(Player pl, Menu previousMenu, String name, Crate crate, List<Reward> rewards, List<ItemStack> prizes, boolean playPackets){
        super(getInstance(), pl, previousMenu, "&a&lCollect prize?");
        pData = PlayerData.get(getInstance(), pl.getUniqueId());
        this.playPackets = playPackets;
        this.rewards = rewards;
        this.pl = pl;
        this.prizes = prizes;
        // Storing this menu as the open menu is what checkIfDecided later compares against, so the
        // timeout only acts while this exact instance is still the open menu.
        pData.setOpenMenu(this);
        pData.setInCratesClaimMenu(true);
        this.crate = crate;
        pData.setCratesClaimRewardList(rewards);

        // The delay is 30*60 = 1800 ticks, which is 90 seconds at the normal 20 ticks per second;
        // it runs once per constructed menu, not per openMenu call.
        new BukkitRunnable() {
            @Override
            public void run() {
                checkIfDecided();
            }
        }.runTaskLater(getInstance(), 30*60L);
    }


    @Override
    public void openMenu() {
        InventoryBuilder ib = createDefault(9);

        ItemStack collectItem = new ItemBuilder(XMaterial.GREEN_STAINED_GLASS_PANE).setName(Common.colorize("&aCollect prize")).setLore("&7Click to collect prize").setGlow(true).toItemStack();
        ItemStack previewItem = new ItemBuilder(XMaterial.ENDER_CHEST).setName(Common.colorize("&aPreview won prizes")).setLore("&7Click to preview all won rewards").setGlow(true).toItemStack();
        ItemBuilder rerollItemBuilder = new ItemBuilder(XMaterial.RED_STAINED_GLASS_PANE).setName(Common.colorize("&cReroll prize")).setLore("&7Click to roll again for a").addLoreLine("&7chance of a different prize");

        // Keeps the highest reroll amount among the permissions the player holds; because the test
        // is strict, on equal amounts the first tier in the list stays as bestTier. With no held
        // tier, amount stays 0.
        int amount = 0;
        CompressedRerollPermission bestTier = null;
        for(CompressedRerollPermission rp : crate.getRerollPermissions()) {
            if(pl.hasPermission(rp.getPermission())){
                if(rp.getAmount() > amount){
                    amount = rp.getAmount();
                    bestTier = rp;
                }
            }
        }
        int reqAmount = amount;

        // Rerolling is allowed only while the rerolled count is below the best amount. For
        // example, best tier 3 and count 2 allows it, and after that reroll the count is 3, so 3
        // <= 3 disables it. A player with no tier has limit 0 and can never reroll.
        if(reqAmount <= pData.getRerolledAmount()){

            // Picks the smallest permission amount above the limit, e.g. limit 3 with tiers 1, 3,
            // 5, 10 gives 5. With no higher tier it falls back to the player's own best tier,
            // whose amount equals the limit, or to none if they hold no tier.
            CompressedRerollPermission nextTier = crate.getRerollPermissions().stream().filter(rerollPermission -> rerollPermission.getAmount() > reqAmount).findFirst().orElse(bestTier);
            // nextTier can only be null when no tier exceeds the limit, and then the first test
            // fails before nextTier is dereferenced.
            for(CompressedRerollPermission rp : crate.getRerollPermissions()){
                if(rp.getAmount() > reqAmount && rp.getAmount() < nextTier.getAmount()){
                    nextTier = rp;
                }
            }

            // No tier, or equal amounts, mean no higher tier exists.
            if(nextTier == null || nextTier.getAmount() == reqAmount){
                rerollItemBuilder.addLoreLine("").addLoreLine("&7Not available");
            }else{
                // The extra message is wrapped by addAutomaticLore at 50 and shown only when it is
                // non-empty.
                if(!nextTier.getAdditionalNoPermMessage().equals("")){
                    rerollItemBuilder.addLoreLine("").addAutomaticLore("&7", 50, nextTier.getAdditionalNoPermMessage());
                }
            }

            canReroll = false;
        }else{
            rerollItemBuilder.setGlow(true);
            canReroll = true;
        }
        ItemStack rerollItem = rerollItemBuilder.toItemStack();

        // Slots 2, 4 and 6 must match the slot numbers checked in manageClick.
        ib.setItem(2, collectItem);
        ib.setItem(4, previewItem);
        ib.setItem(6, rerollItem);

        ib.open();
        // The flags are set after opening so that returning from the preview, which cleared
        // inCratesClaimMenu, makes the timeout able to act again.
        putInMenu();

        pData.setInCratesClaimMenu(true);
        pData.setInCratesClaimMenuRewardList(false);
    }

    @Override
    public void handleClick(int slot) {

    }

    @Override
    public void manageClick(int slot) {
        // Collect: gives every reward, then broadcasts each final message with the player's name
        // and prize names filled in.
        if(slot == 2){
            for(Reward reward : rewards){
                reward.giveReward(pl, crate, 0);
            }

            List<String> finalMessages = new ArrayList<>(crate.getFinalMessages());
            if(finalMessages != null){
                for(int i = 0; i < finalMessages.size(); i++){
                    try {
                        String decidedMessage = finalMessages.get(i).replaceAll("%player_name%", pl.getName());
                        decidedMessage = decidedMessage.replaceAll("\\{player_name\\}", pl.getName());
                        for (int j = 0; j < (prizes.size() > 1 ? prizes.size() - 1 : 1); j++) {
                            // Only prizes with a display name fill their numbered placeholders;
                            // for others the placeholder text is left in the message.
                            if (prizes.get(j).getItemMeta().hasDisplayName()) {
                                // Names containing "$" go through the literal String.replace, so
                                // the "$" cannot be read as a regex group reference; other names
                                // use replaceAll with the braces escaped, giving the same
                                // substitution.
                                if(prizes.get(j).getItemMeta().getDisplayName().contains("$")) {
                                    decidedMessage = decidedMessage.replace("{Reward:" + (j + 1) + "}", Common.removeColors(Common.colorize(Matcher.quoteReplacement(prizes.get(j).getItemMeta().getDisplayName()).replace("\\", "")))).replace("{ColoredReward:" + (j + 1) + "}", Common.colorize(Matcher.quoteReplacement(prizes.get(j).getItemMeta().getDisplayName()).replace("\\", "")));
                                }else {
                                    decidedMessage = decidedMessage.replaceAll("\\{Reward:" + (j + 1) + "\\}", Common.removeColors(Common.colorize(Matcher.quoteReplacement(prizes.get(j).getItemMeta().getDisplayName()).replace("\\", "")))).replaceAll("\\{ColoredReward:" + (j + 1) + "\\}", Common.colorize(Matcher.quoteReplacement(prizes.get(j).getItemMeta().getDisplayName()).replace("\\", "")));
                                }
                            }
                        }
                        // The best placeholders always take the last prize, whatever its index,
                        // and both branches here do the same literal replacement.
                        if(crate.hasBestPrizes()){
                            if(prizes.get(prizes.size() - 1).getItemMeta().getDisplayName().contains("$")){
                                decidedMessage = decidedMessage.replace("{Reward:best}", Common.removeColors(Common.colorize(Matcher.quoteReplacement(prizes.get(prizes.size() - 1).getItemMeta().getDisplayName()).replace("\\", "")))).replace("{ColoredReward:best}", Common.colorize(Matcher.quoteReplacement(prizes.get(prizes.size()-1).getItemMeta().getDisplayName()).replace("\\", "")));
                            }else{
                                decidedMessage = decidedMessage.replace("{Reward:best}", Common.removeColors(Common.colorize(Matcher.quoteReplacement(prizes.get(prizes.size() - 1).getItemMeta().getDisplayName()).replace("\\", "")))).replace("{ColoredReward:best}", Common.colorize(Matcher.quoteReplacement(prizes.get(prizes.size()-1).getItemMeta().getDisplayName()).replace("\\", "")));
                            }
                        }
                        // Each filled message is sent to every online player, not only the one who
                        // opened the crate.
                        for (Player o : Bukkit.getOnlinePlayers()) {
                            Common.tell(o, decidedMessage);
                        }
                    }catch (Exception ex){
                        if(debug) System.out.println(ex);
                    }
                }
            }

            // Frees the crate location and marks the opening as finished before closing the
            // inventory, so the crate can be opened again.
            getInstance().CratesLocationsWithoutPackets.remove(pData.getLatestOpenCrateLocation());
            pData.setOpeningCrate(false, pData.getLatestOpenCrateLocation());

            pData.setInCratesClaimMenu(false);
            pData.closeCrate();
            pl.closeInventory();

            // Resetting the count means the next crate opening starts with the full reroll
            // allowance.
            pData.setRerolledAmount(0);
            decided = true;
        }else if(slot == 4){

            // Clearing the flag keeps the timeout from claiming while the preview is open; this
            // menu is passed as the previous menu so the player can come back to it.
            pData.setInCratesClaimMenu(false);
            new RerollRewardList(pl, this, "&f&lWon Rewards Preview", crate, rewards, pData).openMenu();

        }else if(slot == 6){

            // When rerolling is not allowed the click does nothing, and the menu stays open.
            if(canReroll) {

                // Only for placed crate locations: the location is added to the player's
                // hidden-hologram set, creating the set on first use, so the holograms there stay
                // hidden during the new opening.
                if(crate.getPlacedLocations().contains(pData.getLatestOpenCrateLocation())) {
                    if (crate.getHiddenHologramsLocations().containsKey(pl.getUniqueId())) {
                        crate.getHiddenHologramsLocations().get(pl.getUniqueId()).add(pData.getLatestOpenCrateLocation());
                    } else {
                        Set<Location> locations = new HashSet<>();
                        locations.add(pData.getLatestOpenCrateLocation());
                        crate.getHiddenHologramsLocations().put(pl.getUniqueId(), locations);
                    }

                    // Run one tick later, this sends destroy packets for the player's holograms at
                    // the location and, if the block is air or the animation is "Display", shows
                    // air there to this player only.
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            crate.getHolograms(pl.getUniqueId(), pData.getLatestOpenCrateLocation()).forEach(packetHologram -> crate.getHandler().sendPacket(pl, packetHologram.getDestroyPacket()));
                            if (pData.getLatestOpenCrateLocation().getBlock().getType() == Material.AIR || crate.getAnimation().equalsIgnoreCase("Display")) {
                                pl.sendBlockChange(pData.getLatestOpenCrateLocation(), Material.AIR, (byte) 0);
                            }
                        }
                    }.runTaskLater(getInstance(), 1);
                }

                try {
                    Location latestOpenCrateLocation = pData.getLatestOpenCrateLocation();
                    // The location is checked for null before it is used as a map key, and any
                    // error here is printed without stopping the reroll.
                    if(latestOpenCrateLocation != null) {
                        getInstance().CratesLocationsWithoutPackets.remove(latestOpenCrateLocation);
                        pData.setOpeningCrate(true, latestOpenCrateLocation);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                pData.setInCratesClaimMenu(false);

                // The inventory is closed before openCrate starts a new opening at the same
                // location with the same packet setting.
                pl.closeInventory();
                openCrate(pData.getLatestOpenCrateLocation(), pl, crate.getName(), playPackets);
                // The count rises after the new opening starts, so the next openMenu compares the
                // new value against the permission limit.
                pData.setRerolledAmount(pData.getRerolledAmount() + 1);

                // Marking the choice as made stops this instance's timeout, and the new opening
                // can create its own claim menu.
                decided = true;
            }
        }
    }

    @Override
    public boolean handleInput(String prompt, String message) {
        // No chat input is handled by this menu.
        return false;
    }


    public void checkIfDecided(){
        // Acts only if no button was chosen and the player is still in this claim menu, not in
        // the preview or a later one.
        if(!decided && pData.isInCratesClaimMenu() && pData.getOpenMenu() == this) {
            // Same claim path as the collect button, so an undecided player still gets every
            // reward and the final messages.
            for (Reward reward : rewards) {
                reward.giveReward(pl, crate, 0);
            }


            List<String> finalMessages = new ArrayList<>(crate.getFinalMessages());
            if(finalMessages != null){
                for(int i = 0; i < finalMessages.size(); i++){
                    try {
                        String decidedMessage = finalMessages.get(i).replaceAll("%player_name%", pl.getName());
                        decidedMessage = decidedMessage.replaceAll("\\{player_name\\}", pl.getName());
                        // Numbered placeholders cover every prize but the last, which is treated
                        // as the best prize. With exactly one prize, that prize fills {Reward:1}.
                        for (int j = 0; j < (prizes.size() > 1 ? prizes.size() - 1 : 1); j++) {
                            if (prizes.get(j).getItemMeta().hasDisplayName()) {
                                if (prizes.get(j).getItemMeta().getDisplayName().contains("$")) {
                                    decidedMessage = decidedMessage.replace("{Reward:" + (j + 1) + "}", Common.removeColors(Common.colorize(Matcher.quoteReplacement(prizes.get(j).getItemMeta().getDisplayName()).replace("\\", "")))).replace("{ColoredReward:" + (j + 1) + "}", Common.colorize(Matcher.quoteReplacement(prizes.get(j).getItemMeta().getDisplayName()).replace("\\", "")));
                                } else {
                                    decidedMessage = decidedMessage.replaceAll("\\{Reward:" + (j + 1) + "\\}", Common.removeColors(Common.colorize(Matcher.quoteReplacement(prizes.get(j).getItemMeta().getDisplayName()).replace("\\", "")))).replaceAll("\\{ColoredReward:" + (j + 1) + "\\}", Common.colorize(Matcher.quoteReplacement(prizes.get(j).getItemMeta().getDisplayName()).replace("\\", "")));
                                }
                            }
                        }
                        if(crate.hasBestPrizes()){
                            if(prizes.get(prizes.size() - 1).getItemMeta().getDisplayName().contains("$")){
                                decidedMessage = decidedMessage.replace("{Reward:best}", Common.removeColors(Common.colorize(Matcher.quoteReplacement(prizes.get(prizes.size() - 1).getItemMeta().getDisplayName()).replace("\\", "")))).replace("{ColoredReward:best}", Common.colorize(Matcher.quoteReplacement(prizes.get(prizes.size()-1).getItemMeta().getDisplayName()).replace("\\", "")));
                            }else{
                                decidedMessage = decidedMessage.replace("{Reward:best}", Common.removeColors(Common.colorize(Matcher.quoteReplacement(prizes.get(prizes.size() - 1).getItemMeta().getDisplayName()).replace("\\", "")))).replace("{ColoredReward:best}", Common.colorize(Matcher.quoteReplacement(prizes.get(prizes.size()-1).getItemMeta().getDisplayName()).replace("\\", "")));
                            }
                        }
                        for (Player o : Bukkit.getOnlinePlayers()) {
                            Common.tell(o, decidedMessage);
                        }
                    }catch (Exception ex){
                        if(debug) System.out.println(ex);
                    }
                }
            }


            // The timeout notice is sent only when the Took_Too_Long_To_Reroll message exists and
            // is not empty.
            if(getInstance().getMessages().get("Took_Too_Long_To_Reroll") != null && !getInstance().getMessages().get("Took_Too_Long_To_Reroll").equals("")){
                Common.tell(pl, getInstance().getMessages().get("Took_Too_Long_To_Reroll"));
            }

            // Cleanup matches the collect path: the location is freed, the opening ends, the menu
            // closes and the rerolled count goes back to 0.
            getInstance().CratesLocationsWithoutPackets.remove(pData.getLatestOpenCrateLocation());
            pData.setOpeningCrate(false, pData.getLatestOpenCrateLocation());

            pData.setInCratesClaimMenu(false);
            pData.closeCrate();
            pl.closeInventory();

            pData.setRerolledAmount(0);
            decided = true;
        }
    }
}
