/*
 * Routes inventory drag, click and close events for the crate menus, using per-player PlayerData
 * flags (reward menu, open menu, claim menu, claim reward list) to decide whether to cancel an
 * event, pass its slot to the open menu or last page, or leave it alone. Closing the claim menu
 * pays out each reward in the player's claim list. It rolls a number within the crate's bounds,
 * gives items, runs console commands on the next tick and sends personal and broadcast messages.
 * It then broadcasts the crate's final messages with reward names filled in and clears the claim
 * state. A low-priority click handler also removes items tagged as AMC rewards.
 */
package me.PM2.AdvancedCrates.listeners;

import de.tr7zw.advancedcrates.nbtapi.NBT;
import de.tr7zw.advancedcrates.nbtapi.NBTItem;
import de.tr7zw.advancedcrates.nbtapi.utils.MinecraftVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.gui.DragAndDrop;
import me.PM2.AdvancedCrates.gui.previeweditor.CratePreviewEditor;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;
import me.PM2.AdvancedCrates.rewards.Reward;
import me.PM2.AdvancedCrates.utils.Common;
import me.PM2.AdvancedCrates.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Every handler reads the same PlayerData per UUID, so flags set in one steer the others. Bukkit
 * calls handlers from LOW to HIGH priority. The LOW preview-item click handler therefore runs
 * before the NORMAL click handlers, and the NORMAL close handler runs before the HIGH claim close
 * handler.
 */
public class InventoryActionListener implements Listener {

	/**
	 * Plugin instance passed to PlayerData.get and used as the owner of scheduled tasks.
	 */
	MonthlyCrate amc;

	public InventoryActionListener(MonthlyCrate amc) {
		this.amc = amc;
	}

	@EventHandler
	public void onInventoryDrag(InventoryDragEvent event) {
		// Cast without a type check; the clicker is taken to be a Player.
		Player player = (Player) event.getWhoClicked();
		PlayerData pd = PlayerData.get(amc, player.getUniqueId());
		// In the reward menu every drag is cancelled, whichever inventory it touches.
		if (pd.isInRewardMenu()) {
			event.setCancelled(true);

		} else {
			if (pd.isInOpenMenu()) {
				if (!(pd.getOpenMenu() instanceof DragAndDrop)) {
					// For ordinary menus only drags reported on the top inventory are cancelled;
					// drags wholly inside the player's own inventory go through.
					if (event.getView().getTopInventory() != null
							&& event.getInventory() == event.getView().getTopInventory()) {

						event.setCancelled(true);
					}
				} else {
					if (event.getView().getTopInventory() != null) {
						if (pd.getOpenMenu() instanceof CratePreviewEditor) {
							// Raw slots equal their inventory-local index only in the top
							// inventory, so this holds when the whole drag lands in the editor's
							// inventory.
							if (event.getRawSlots().equals(event.getInventorySlots())) {
								try {
									// Each dragged slot is handed to the editor with the first new
									// item; all entries in getNewItems come from the same dragged
									// stack.
									for (int i : event.getInventorySlots()) {
										((CratePreviewEditor) pd.getOpenMenu()).manageClick(i, true,
												event.getNewItems().values().iterator().next());
									}
									// Reached only when every manageClick returned normally; an
									// exception prints its trace and leaves the drag uncancelled.
									event.setCancelled(true);
								} catch (Exception ex) {
									ex.printStackTrace();
								}

							}
						}
					}
				}
			}
		}
	}

	// reward claiming
	@EventHandler(priority = EventPriority.HIGH)
	public void onCratesClaimClose(InventoryCloseEvent event) {
		// The first branch pays out when the claim menu itself closes. The second handles closing
		// the reward list view opened from it.
		if (event.getPlayer() instanceof Player) {
			Player player = (Player) event.getPlayer();
			PlayerData pd = PlayerData.get(amc, player.getUniqueId());
			if (pd.isInCratesClaimMenu() && !pd.isInCratesClaimMenuRewardList()) {

				List<ItemStack> items = new ArrayList<>();

				// Clearing the claim flag right after scheduling the reopen means the close event
				// fired by that reopen-and-close a tick later finds the flag false and pays
				// nothing again.
				preventDupeReopen(player, event.getInventory(), false);
				pd.setInCratesClaimMenu(false);

				Crate crate = pd.getOpenCrate();
				// Returning here skips the payout and every reset below, including the reward-list
				// flag, the reroll count and closeCrate.
				if (crate == null)
					return;

				for (Reward r : pd.getCratesClaimRewardList()) {

					// All start at 1, so a reward whose own min or max is 0 keeps the value 1 for
					// {random_number}.
					double newRandomNumber = 1;
					double randomNumberMin = 1;
					double randomNumberMax = 1;
					double randomNumber = 1;

					if (r.getRandomNumberMin() != 0 && r.getRandomNumberMax() != 0) {

						// The crate's bounds list for this reward, index 0 the minimum and index 1
						// the maximum; these may differ from the reward's own min and max checked
						// above.
						randomNumberMin = crate.getRewardsRandomNumberBounds().get(r).get(0);
						randomNumberMax = crate.getRewardsRandomNumberBounds().get(r).get(1);
						// Starts at the first bound, the min, and keeps it when the draw is skipped
						// or throws. With bounds [5, 10] the long draw is nextLong(5, 11), giving 5
						// to 10 inclusive. With min above max the range is empty and throws
						// IllegalArgumentException, which is caught here.
						randomNumber = randomNumberMin;
						// Appended on every claim of the reward, so the same error can be added
						// many times.
						if (randomNumberMin > randomNumberMax)
							MonthlyCrate.Errors.add("A Reward which path is ''" + r.getPath()
									+ "'' RandomNumberMin is bigger than RandomNumberMax, please fix this, otherwise randomNumber will always be RandomNumberMin.");
						// Equal bounds, or a minimum of 0 or less, skip the draw and keep the
						// minimum. With double bounds [1.5, 2.5] the draw is nextDouble(1.5,
						// 2.51), giving values from 1.5 up to just below 2.51.
						if (randomNumberMin > 0 && randomNumberMin != randomNumberMax)
							if (r.isRandomNumberDoubleValue())
								try {
									randomNumber = ThreadLocalRandom.current().nextDouble(randomNumberMin,
											randomNumberMax + 0.01);
								} catch (Exception e) {
									if (MonthlyCrate.debug)
										System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
									if (MonthlyCrate.debug)
										System.out.println(e);
								}
							else
								try {
									randomNumber = ThreadLocalRandom.current().nextLong((long) randomNumberMin,
											(long) randomNumberMax + 1);
								} catch (Exception e) {
									if (MonthlyCrate.debug)
										System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
									if (MonthlyCrate.debug)
										System.out.println(e);
								}
					}

				// give reward
				String permission = crate.getPathPermissions().get(r.getPath());
				// A null or empty permission lets anyone claim. A player lacking the permission
				// gets nothing for this reward: no item, commands or messages, and no entry in
				// items.
				if (permission == null || permission.isEmpty() || player.hasPermission(permission)) {
					if (r.isGiveConfiguratedItem()) {
						// firstEmpty returns -1 when no slot is free, so the configured item is
						// dropped at the player's location instead.
						if (player.getInventory().firstEmpty() == -1)
							player.getWorld().dropItem(player.getLocation(), r.getConfiguratedItem());
						else
							player.getInventory().addItem(r.getConfiguratedItem());
					}

						ItemStack rewardItem = r.getReward();
						ItemMeta itemMeta = rewardItem.getItemMeta();
						// For long rewards the value is truncated, so 7.9 is shown as 7.
						String displayName = rewardItem.getItemMeta().getDisplayName().replaceAll(
								"\\{random_number\\}",
								r.isRandomNumberDoubleValue() ? Double.toString(randomNumber)
										: Long.toString((long) (randomNumber)));
						itemMeta.setDisplayName(Common.colorize(displayName));
						rewardItem.setItemMeta(itemMeta);
						// One entry is added per claimed reward, so {Reward:n} numbering follows
						// the rewards, whatever their commands.
						items.add(rewardItem);

						for (String s : r.getCommands()) {
							
							// A command asking for a new number draws again with the crate's
							// bounds. Assigning the draw to randomNumber at the end makes later
							// commands and this reward's messages use it, but the item name built
							// above keeps the first roll. With bounds [1, 100], a first roll of 40
							// goes into the name; a later draw of 73 goes into this command and
							// the messages.
							if (s.contains("%new_random_number%") || s.contains("{new_random_number}")) {
								randomNumberMin = crate.getRewardsRandomNumberBounds().get(r).get(0);
								randomNumberMax = crate.getRewardsRandomNumberBounds().get(r).get(1);
								newRandomNumber = randomNumberMin;
								if (randomNumberMin > randomNumberMax)
									MonthlyCrate.Errors.add("A Reward which path is ''" + r.getPath()
											+ "'' RandomNumberMin is bigger than RandomNumberMax, please fix this, otherwise randomNumber will always be RandomNumberMin.");
								if (randomNumberMin > 0 && randomNumberMin != randomNumberMax)
									if (r.isRandomNumberDoubleValue())
										try {
											newRandomNumber = ThreadLocalRandom.current().nextDouble(randomNumberMin,
													randomNumberMax + 0.01);
										} catch (Exception e) {
											if (MonthlyCrate.debug)
												System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
											if (MonthlyCrate.debug)
												System.out.println(e);
										}
									else
										try {
											newRandomNumber = ThreadLocalRandom.current()
													.nextLong((long) randomNumberMin, (long) randomNumberMax + 1);
										} catch (Exception e) {
											if (MonthlyCrate.debug)
												System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
											if (MonthlyCrate.debug)
												System.out.println(e);
										}
								randomNumber = newRandomNumber;
							}

							// randomNumber changes across loops, so the runnable captures a final
							// copy.
							final double rand = randomNumber;
							new BukkitRunnable() {
								@Override
								public void run() {
									// The command is dispatched from the console on the next
									// server tick. {new_random_number} and %new_random_number% are
									// always written as whole numbers, so 3.75 becomes 3 even for
									// double rewards.
									Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
											s.replaceAll("%player%", player.getName())
													.replaceAll("%player_name%", player.getName())
													.replaceAll("\\{player_name\\}", player.getName())

													.replaceAll("\\{random_number\\}", r.isRandomNumberDoubleValue()
															? Double.toString(rand)
															: Long.toString((long) (rand)))
													.replaceAll("\\{new_random_number\\}",
															Long.toString((long) (rand)))
													.replaceAll("%new_random_number%", Long.toString((long) (rand))));
								}
							}.runTask(MonthlyCrate.getInstance());
						}

						// messages
						List<String> messages = crate.getPathMessagesToPlayer().get(r.getPath());
						if (messages != null && !messages.isEmpty())
							for (String s : messages) {
								Common.tell(player,
										s.replaceAll("%player%", player.getName())
												.replaceAll("%player_name%", player.getName())
												.replaceAll("\\{player_name\\}", player.getName())

												.replaceAll("\\{random_number\\}", r.isRandomNumberDoubleValue()
														? Double.toString(randomNumber)
														: Long.toString((long) (randomNumber))));
							}

						// broadcast messages
						List<String> broadcastMessages = crate.getPathBroadcastMessagesToPlayers()
								.get(r.getPath());
						// The broadcast loop also reaches the claiming player.
						if (broadcastMessages != null && !broadcastMessages.isEmpty())
							for (Player otherPlayer : Bukkit.getOnlinePlayers()) {
								for (String s : broadcastMessages) {
									Common.tell(otherPlayer,
											s.replaceAll("%player%", player.getName())
													.replaceAll("%player_name%", player.getName())
													.replaceAll("\\{player_name\\}", player.getName())
													.replaceAll("\\{random_number\\}", r.isRandomNumberDoubleValue()
															? Double.toString(randomNumber)
															: Long.toString((long) (randomNumber))));
								}
							}
					}
				}

				// final messages
				List<String> finalMessages = new ArrayList<>(crate.getFinalMessages());
				if (finalMessages != null) {
					// Each final message is built separately, and an exception only drops that
					// message. With no collected items the loop below still asks for items.get(0),
					// which throws, so no final message is sent.
					for (int i = 0; i < finalMessages.size(); i++)
						try {
							String message = finalMessages.get(i).replaceAll("%player%", player.getName())
									.replaceAll("%player_name%", player.getName())
									.replaceAll("\\{player_name\\}", player.getName());

							// The last collected item gets no number. With 4 items only {Reward:1}
							// to {Reward:3} are filled; the last item is used for {Reward:best}. A
							// single item fills {Reward:1}.
							for (int j = 0; j < (items.size() > 1 ? items.size() - 1 : 1); j++)
								if (items.get(j).getItemMeta().getDisplayName().contains("$"))
									message = message
											.replace("{Reward:" + (j + 1) + "}",
													Common.removeColors(Common
															.colorize(Matcher.quoteReplacement(items.get(j)
																	.getItemMeta().getDisplayName().equals("")
																			? Utils.getDefaultItemName(items.get(j))
																			: items.get(j).getItemMeta().getDisplayName())
																	.replace("\\", ""))))
											.replace("{ColoredReward:" + (j + 1) + "}",
													Common.colorize(Matcher.quoteReplacement(items.get(j).getItemMeta()
															.getDisplayName().equals("")
																	? Utils.getDefaultItemName(items.get(j))
																	: items.get(j).getItemMeta().getDisplayName())
															.replace("\\", "")));
								else {
									// Names without a dollar sign can go through replaceAll.
									// quoteReplacement escaping is undone by stripping
									// backslashes, so the replacement holds neither $ nor \. Names
									// containing $ use literal replace instead. For "Cash $500",
									// quoteReplacement gives "Cash \$500", and stripping
									// backslashes gives back "Cash $500", which replace inserts as
									// written. An empty display name falls back to
									// Utils.getDefaultItemName.
									message = message.replaceAll("\\{Reward:" + (j + 1) + "\\}",
											Common.removeColors(Common
													.colorize(Matcher.quoteReplacement(items.get(j)
															.getItemMeta().getDisplayName().equals("")
																	? Utils.getDefaultItemName(items.get(j))
																	: items.get(j).getItemMeta().getDisplayName())
															.replace("\\", "")))).replaceAll(
																	"\\{ColoredReward:" + (j + 1) + "\\}",
																	Common.colorize(Matcher
																			.quoteReplacement(items.get(j)
																					.getItemMeta().getDisplayName().equals("")
																							? Utils.getDefaultItemName(items
																									.get(j))
																							: items.get(j).getItemMeta()
																									.getDisplayName())
																			.replace("\\", "")));
								}

							// {Reward:best} and {ColoredReward:best} use the last collected item.
							// Unlike the numbered placeholders, they get no default-name fallback.
							if (crate.hasBestPrizes()) {
								if (items.get(items.size() - 1).getItemMeta().getDisplayName().contains("$"))
									message = message
											.replace("{Reward:best}",
													Common.removeColors(Common
															.colorize(Matcher.quoteReplacement(items.get(items.size() - 1)
																	.getItemMeta().getDisplayName()).replace("\\", ""))))
											.replace("{ColoredReward:best}",
													Common.colorize(Matcher.quoteReplacement(items
															.get(items.size() - 1).getItemMeta().getDisplayName())
															.replace("\\", "")));
								else
									message = message
											.replace("{Reward:best}",
													Common.removeColors(Common
															.colorize(Matcher.quoteReplacement(
																	items.get(items.size() - 1).getItemMeta().getDisplayName())
																	.replace("\\", ""))))
											.replace("{ColoredReward:best}",
													Common.colorize(Matcher.quoteReplacement(items
															.get(items.size() - 1).getItemMeta().getDisplayName())
															.replace("\\", "")));
							}

							// Final messages go to every online player, not only the claimer.
							for (Player op : Bukkit.getOnlinePlayers()) {
								Common.tell(op, message);
							}
						} catch (Exception e) {
							if (MonthlyCrate.debug)
								System.out.println(e);
						}
					}

				// Resets run only on the payout path; closeCrate comes last, after everything that
				// read the open crate.
				pd.setInCratesClaimMenu(false);
				pd.setInCratesClaimMenuRewardList(false);
				player.closeInventory();
				pd.setRerolledAmount(0);

				pd.closeCrate();
			} else
			if (pd.isInCratesClaimMenu() && pd.isInCratesClaimMenuRewardList()) {
				// The open menu was kept by onInventoryClose because these flags were still set
				// when it ran. Its up() is called a tick later, once the close has finished.
				pd.setInCratesClaimMenu(false);
				pd.setInCratesClaimMenuRewardList(false);
				Bukkit.getScheduler().scheduleSyncDelayedTask(amc, () -> {
					pd.getOpenMenu().up();
				}, 1L);
			}
		}
	}

	@EventHandler
	public void onInventoryClose(InventoryCloseEvent event) {
		Player player = (Player) event.getPlayer();
		PlayerData pd = PlayerData.get(amc, player.getUniqueId());
		
		// Cleared on every close, so reward-menu clicks are not routed to a stale page after a
		// close.
		pd.setLastPage(null);
		
		// The editor's pages are saved on every close. One tick later up() is called if the editor
		// is still the open menu.
		if (pd.getOpenMenu() instanceof CratePreviewEditor) {
			((CratePreviewEditor) pd.getOpenMenu()).getCustomRewardDisplayer().saveAllPages();
			Bukkit.getScheduler().scheduleSyncDelayedTask(amc, () -> {
				if(pd.getOpenMenu() instanceof CratePreviewEditor) {
					((CratePreviewEditor) pd.getOpenMenu()).up();
				}
			}, 1L);
		} else if (pd.isInRewardMenu()) {
			pd.setInRewardMenu(false);
		} else {
			// Runs before the HIGH claim close handler, so the claim flags are still set here.
			// Keeping the open menu in that case lets the claim handler call up() on it.
			if (pd.isInOpenMenu() && !pd.getOpenMenu().isInInputMenu() && !pd.isInCratesClaimMenu()
					&& !pd.isInCratesClaimMenuRewardList()) {
				pd.setOpenMenu(null);
			}
		}
	}

	@EventHandler(priority = EventPriority.LOW)
	public void onInventoryClickPreviewItems(InventoryClickEvent e) {
		if(e.getCurrentItem() != null && e.getCurrentItem().getType() != Material.AIR) {
			// Servers up to 1.20 R3 read tags through NBTItem, where only the presence of both
			// keys is checked. Newer servers use NBT.hasTrueTag, which needs both tags set to
			// true.
			if(MinecraftVersion.isOlderOrEqualThanVersion(MinecraftVersion.MC1_20_R3)) {
				NBTItem nbti = new NBTItem(e.getCurrentItem());
				if(nbti.hasKey("AMC.Reward") && nbti.hasKey("AMC")) {
					if(e.getCurrentItem() != null) {
						if(nbti.getItem().isSimilar(e.getCurrentItem())) {
							// The clicked stack is emptied in place, then the click is cancelled
							// so nothing moves.
							e.getCurrentItem().setType(Material.AIR);
						}
					}
					e.setCancelled(true);
					// One tick later every stack in the clicker's inventory similar to the tagged
					// item is removed, catching copies that reached it during the click.
					new BukkitRunnable() {
						@Override
						public void run() {
							e.getWhoClicked().getInventory().forEach(x -> {
								if(x != null && x.getType() != Material.AIR) {
									if(x.isSimilar(nbti.getItem())) {
										e.getWhoClicked().getInventory().remove(x);
									}
								}
							});
						}
					}.runTaskLater(MonthlyCrate.getInstance(),1L);
				}
			}else {
				if(NBT.hasTrueTag(e.getCurrentItem(),"AMC.Reward") && NBT.hasTrueTag(e.getCurrentItem(), "AMC")) {
					// Kept before the slot is emptied, for the sweep a tick later.
					ItemStack clicked = e.getCurrentItem().clone();
					if(e.getCurrentItem() != null) {
						e.getCurrentItem().setType(Material.AIR);
					}
					e.setCancelled(true);
					new BukkitRunnable() {
						@Override
						public void run() {
							e.getWhoClicked().getInventory().forEach(x -> {
								if(x != null && x.getType() != Material.AIR) {
									if(x.isSimilar(clicked)) {
										e.getWhoClicked().getInventory().remove(x);
									}
								}
							});
						}
					}.runTaskLater(MonthlyCrate.getInstance(),1L);
				}
			}
		}else {
			return;
		}
	}	
	

	// rewardList
	@EventHandler
	public void onInventoryClick(InventoryClickEvent event) {
		Player player = (Player) event.getWhoClicked();
		PlayerData pd = PlayerData.get(amc, player.getUniqueId());
		// Inventory-local slot index, the same number whether the click was on the top or bottom
		// inventory.
		int slot = event.getSlot();

		// If player is in Crate's Rewards Menu.
		if (pd.isInRewardMenu()) {
			// Every click is cancelled; only clicks outside the player's inventory are handled.
			event.setCancelled(true);
			// isntPlayerInventory is false for clicks outside the window, where the clicked
			// inventory is null.
			if (isntPlayerInventory(event, pd) && pd.isInRewardMenu() && pd.getLastPage() != null)
				pd.getLastPage().handleInput(player, slot);

		}
	}

	@EventHandler
	public void onMenuClick(InventoryClickEvent event) {
		Player player = (Player) event.getWhoClicked();
		PlayerData pd = PlayerData.get(amc, player.getUniqueId());

		// Clicks on the top inventory go to the open menu unless the view title, with colour codes
		// translated and case ignored, is the close-to-save title.
		if (pd.isInOpenMenu()) {
			if (event.getClickedInventory() != null) {
				if (event.getView().getTopInventory() != null) {
					if (event.getClickedInventory().equals(event.getView().getTopInventory())
							&& !event.getView().getTitle().equalsIgnoreCase(Utils.toChatColor("&c&lClose to save"))) {
						try {
							// Ordinary menus get every top-inventory click and always cancel it.
							// Drag-and-drop menus handle only slots 52 and 53 and leave other
							// slots to normal item movement. If manageClick throws, the trace is
							// printed and the event is not cancelled.
							if (!(pd.getOpenMenu() instanceof DragAndDrop)) {
								pd.getOpenMenu().manageClick(event.getSlot());
								event.setCancelled(true);
							} else {
								if (event.getSlot() == 52 || event.getSlot() == 53) {
									pd.getOpenMenu().manageClick(event.getSlot());
									event.setCancelled(true);
								}
							}

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else {
						// Shift-clicks from the player's inventory would move items into the menu,
						// so they are cancelled for every menu except drag-and-drop ones.
						if (event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
							if (!(pd.getOpenMenu() instanceof DragAndDrop)) {
								event.setCancelled(true);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * One tick later the given inventory is opened and closed again, which fires a new close
	 * event. Nothing happens for the player's own crafting view, or when isCrateClaimEditMenu is
	 * true and the player is in the reward menu. Here it is called only with false.
	 */
	public void preventDupeReopen(final Player player, final Inventory inventory, boolean isCrateClaimEditMenu) {
		Bukkit.getScheduler().runTaskLater(amc, () -> {
			if (isCrateClaimEditMenu && PlayerData.get(amc, player.getUniqueId()).isInRewardMenu())
				return;
			else if (inventory.getType().equals(InventoryType.CRAFTING))
				return;

			player.openInventory(inventory);
			player.closeInventory();
		}, 1L);
	}

	/**
	 * True only when a clicked inventory exists and is not the clicker's own inventory, so the top
	 * inventory counts and a click outside the window does not.
	 */
	public boolean isntPlayerInventory(InventoryClickEvent event, PlayerData pd) {
		if (event.getClickedInventory() != null)
			if (event.getWhoClicked().getInventory() != null)
				if (!event.getClickedInventory().equals(event.getWhoClicked().getInventory()))
					return true;

		return false;
	}

}
