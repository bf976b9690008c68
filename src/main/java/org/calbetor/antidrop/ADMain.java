package org.calbetor.antidrop;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class ADMain extends JavaPlugin implements Listener {
	
	// Creates a HashMap with a player and time
	private HashMap<Player, Long> players = new HashMap<>();
	
	// Creates the player config variable
	private PlayersConfig playersConfig;

	@Override
	public void onEnable() {
		// Calls for the configuration files then saves them
		getServer().getPluginManager().registerEvents(this, this);

		playersConfig = new PlayersConfig(this);
		// Fills in keys missing from the files with the bundled defaults. The main config file is
		// written only when it does not exist yet.
		this.playersConfig.getConfig().options().copyDefaults(true);
		this.playersConfig.saveConfigDefaults();
		reloadConfig();
		this.getConfig().options().copyDefaults(true);
		this.saveDefaultConfig();
		reloadConfig();
	}

	//This is to replace placeholders
	public String placeholders(String args) {
		// The prefix is inserted before color translation so that its '&' codes are converted too.
		// Java escapes such as \n in config text are unescaped last.
		return StringEscapeUtils.unescapeJava(ChatColor.translateAlternateColorCodes(
				'&', (args.replace("{PREFIX}", this.getConfig().
						getString("prefix")))));
	}

	//This is to replace placeholders
	public String placeholders(String args, String toggled) {
		return StringEscapeUtils.unescapeJava(ChatColor.translateAlternateColorCodes(
				'&', (args.replace("{PREFIX}", this.getConfig().
						getString("prefix")).replace("{TOGGLED}", toggled))));
	}

	/**
	 * A player with no stored value starts from enabled-by-default, so the first toggle flips that
	 * default. The file is saved right away, so the choice persists.
	 */
	public void togglePlayer(Player p) {
		// Toggle antidrop for a player
		playersConfig.getConfig().set("antidrop." + p.getUniqueId().toString(), !playersConfig.getConfig().getBoolean(
				"antidrop." + p.getUniqueId().toString(), getConfig().getBoolean("enabled-by-default")));
		playersConfig.saveConfig();
		playersConfig.reloadConfig();
	}

	/**
	 * onDeath compares against these exact strings, so they must not change.
	 */
	public String toggled(Player p) {
		// Returns antidrop status for a player
		if (playersConfig.getConfig().getBoolean("antidrop." + p.getUniqueId().toString(), getConfig().getBoolean("enabled-by-default"))) {
			return "enabled";
		}
		return "disabled";
	}

	@EventHandler
	public void onDeath(PlayerDeathEvent e) {
		final Player p = e.getEntity();
		// A player holding the negated node keeps the normal death drops.
		if (p.hasPermission("-antidrop.deathprotection")) {
			return;
		}
		if (p.hasPermission("antidrop.deathprotection")) {
			if (toggled(e.getEntity()).equals("enabled")) {
				HashMap<Integer, ItemStack> itemsToGive = new HashMap<Integer, ItemStack>();
				// Slots 0 to 35 are the hotbar and main storage, so armor and off-hand items are
				// never kept.
				for (int slot = 0; slot < 36; slot++) {
					final ItemStack item = p.getInventory().getItem(slot);
					if (item != null && containsSpecificItem(item)) {
						if (!getConfig().getBoolean("specific-items." +
								getSpecificItemConfigKey(item) + ".drop")) {
							itemsToGive.put(slot, item);
						}
					}
				}
				for (Map.Entry<Integer, ItemStack> itemEntry : itemsToGive.entrySet()) {
					// Removes one equal stack per kept slot from the drops, so a kept item is not
					// also dropped on the ground.
					e.getDrops().remove(itemEntry.getValue());
				}
				// A zero delay runs this on the next tick, after death handling has emptied the
				// inventory, so each kept item is put back into the slot it came from.
				new BukkitRunnable() {
					@Override
					public void run() {
						for (Map.Entry<Integer, ItemStack> itemEntry : itemsToGive.entrySet()) {
							p.getInventory().setItem(itemEntry.getKey(), itemEntry.getValue());
						}
						p.updateInventory();
					}
				}.runTaskLater(this, 0);
			} else if (toggled(e.getEntity()).equals("disabled")) {
				// With this option false, matching specific items are kept even while the player's
				// antidrop is toggled off.
				if (!getConfig().getBoolean("death-drop-inherits-antidrop")) {
					HashMap<Integer, ItemStack> itemsToGive = new HashMap<Integer, ItemStack>();
					for (int slot = 0; slot < 36; slot++) {
						final ItemStack item = p.getInventory().getItem(slot);
						if (item != null && containsSpecificItem(item)) {
							if (!getConfig().getBoolean("specific-items." +
									getSpecificItemConfigKey(item) + ".drop")) {
								itemsToGive.put(slot, item);
							}
						}
					}
					for (Map.Entry<Integer, ItemStack> itemEntry : itemsToGive.entrySet()) {
						e.getDrops().remove(itemEntry.getValue());
					}
					new BukkitRunnable() {
						@Override
						public void run() {
							for (Map.Entry<Integer, ItemStack> itemEntry : itemsToGive.entrySet()) {
								p.getInventory().setItem(itemEntry.getKey(), itemEntry.getValue());
							}
							p.updateInventory();
						}
					}.runTaskLater(this, 0);
				}
			}
		}
	}

	// On a player's item drop event
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onDropitem(PlayerDropItemEvent e) {
		final Player p = e.getPlayer();
		// Checks to see if the player has the required permissions
		if (e.getPlayer().hasPermission("antidrop.use")) {
			if (playersConfig.getConfig().getBoolean(
					"antidrop." + p.getUniqueId().toString(), getConfig().getBoolean("enabled-by-default"))) {
				// Compared against the material name, so applied-items entries must use those
				// names.
				if (getConfig().getStringList("applied-items").contains(e.getItemDrop().getItemStack().getType().toString())) {
					// Checks to see if that player is flagged
					if (!players.containsKey(p)) {
						// Flags the player, stops the item from being dropped, and sends an "antidrop" message
						e.setCancelled(true);
						if (getConfig().isSet("anti-drop-message")) {
							e.getPlayer().sendMessage(placeholders(getConfig().getString("anti-drop-message")));
						}
						// Flags the player with the time of the blocked drop; a second drop inside
						// the delay is let through.
						players.put(p, System.currentTimeMillis());
					} else {
						// Checks whether the time between both drops is below the configured drop delay
						if (((int) (System.currentTimeMillis() - players.get(p)
								.longValue())) / 1000 < getConfig().getInt("drop-delay")) {
							// If they drop within the delay, the item will be allowed to be dropped and a "drop" message sent
							e.setCancelled(false);
							players.remove(p);
							if (getConfig().isSet("drop-message")) {
								e.getPlayer().sendMessage(placeholders(getConfig().getString("drop-message")));
							}
						} else {
							// Otherwise, the item drop is cancelled, the player is flagged once again, and a "antidrop" message is sent
							e.setCancelled(true);
							if (getConfig().isSet("anti-drop-message")) {
								e.getPlayer().sendMessage(placeholders(getConfig().getString("anti-drop-message")));
							}
							players.put(p, System.currentTimeMillis());
						}
					}
				} else if (containsSpecificItem(e.getItemDrop().getItemStack())) {
					// Checks to see if that player is flagged
					if (!players.containsKey(p)) {
						// Flags the player, stops the item from being dropped, and sends an "antidrop" message
						e.setCancelled(true);
						if (getConfig().isSet("anti-drop-message")) {
							e.getPlayer().sendMessage(placeholders(getConfig().getString("anti-drop-message")));
						}
						players.put(p, System.currentTimeMillis());
					} else {
						// Checks whether the time between both drops is below the configured drop delay
						if (((int) (System.currentTimeMillis() - players.get(p)
								.longValue())) / 1000 < getConfig().getInt("drop-delay")) {
							// If they drop within the delay, the item will be allowed to be dropped and a "drop" message sent
							e.setCancelled(false);
							players.remove(p);
							if (getConfig().isSet("drop-message")) {
								e.getPlayer().sendMessage(placeholders(getConfig().getString("drop-message")));
							}
						} else {
							// Otherwise, the item drop is cancelled, the player is flagged once again, and a "antidrop" message is sent
							e.setCancelled(true);
							if (getConfig().isSet("anti-drop-message")) {
								e.getPlayer().sendMessage(placeholders(getConfig().getString("anti-drop-message")));
							}
							players.put(p, System.currentTimeMillis());
						}
					}
				}
			}
		}
	}

	// Checks whether the item matches one of the configured specific items
	public boolean containsSpecificItem(ItemStack item) {
		itemLoop:
		for (String i : getConfig().getConfigurationSection("specific-items").getKeys(false)) {
			if (getConfig().getString("specific-items." + i + ".item").equals(item.getType().name())
					&& (short) getConfig().getInt("specific-items." + i + ".data", item.getDurability()) == item.getDurability()) {
				ItemMeta itemMeta = item.getItemMeta();
				// Treats an unnamed item as having an empty name for the comparison below.
				if (!itemMeta.hasDisplayName()) {
					itemMeta.setDisplayName("");
				}
				// Color codes are compared in their '&' form, as written in the config.
				if (getConfig().getString("specific-items." + i + ".name", itemMeta.getDisplayName().replace('§', '&')).
						equals(itemMeta.getDisplayName().replace('§', '&'))) {
					if (getConfig().isSet("specific-items." + i + ".enchants")) {
						if (itemMeta.hasEnchants() && itemMeta.getEnchants().size() == getConfig().
								getStringList("specific-items." + i + ".enchants").size()) {
							for (Map.Entry<Enchantment, Integer> e : itemMeta.getEnchants().entrySet()) {
								if (!getConfig().getStringList("specific-items." + i + ".enchants").
										contains(e.getKey().getName() + ":" + e.getValue())) {
									continue itemLoop;
								}
							}
						} else {
							continue;
						}
					}
					if (getConfig().isSet("specific-items." + i + ".lore")) {
						if (itemMeta.hasLore() && itemMeta.getLore().size() == getConfig().
								getStringList("specific-items." + i + ".lore").size()) {
							for (String l : itemMeta.getLore()) {
								if (!getConfig().getStringList("specific-items." + i + ".lore").
										contains(l.replace('§', '&'))) {
									continue itemLoop;
								}
							}
						} else {
							continue;
						}
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Uses the same matching rules as containsSpecificItem and must stay in step with it. Returns
	 * an empty string when nothing matches, so callers check containsSpecificItem first.
	 */
	public String getSpecificItemConfigKey(ItemStack item) {
		itemLoop:
		for (String i : getConfig().getConfigurationSection("specific-items").getKeys(false)) {
			if (getConfig().getString("specific-items." + i + ".item").equals(item.getType().name())
					&& (short) getConfig().getInt("specific-items." + i + ".data", item.getDurability()) == item.getDurability()) {
				ItemMeta itemMeta = item.getItemMeta();
				if (!itemMeta.hasDisplayName()) {
					itemMeta.setDisplayName("");
				}
				if (getConfig().getString("specific-items." + i + ".name", itemMeta.getDisplayName().replace('§', '&')).
						equals(itemMeta.getDisplayName().replace('§', '&'))) {
					if (getConfig().isSet("specific-items." + i + ".enchants")) {
						if (itemMeta.hasEnchants() && itemMeta.getEnchants().size() == getConfig().
								getStringList("specific-items." + i + ".enchants").size()) {
							for (Map.Entry<Enchantment, Integer> e : itemMeta.getEnchants().entrySet()) {
								if (!getConfig().getStringList("specific-items." + i + ".enchants").
										contains(e.getKey().getName() + ":" + e.getValue())) {
									continue itemLoop;
								}
							}
						} else {
							continue;
						}
					}
					if (getConfig().isSet("specific-items." + i + ".lore")) {
						if (itemMeta.hasLore() && itemMeta.getLore().size() == getConfig().
								getStringList("specific-items." + i + ".lore").size()) {
							for (String l : itemMeta.getLore()) {
								if (!getConfig().getStringList("specific-items." + i + ".lore").
										contains(l.replace('§', '&'))) {
									continue itemLoop;
								}
							}
						} else {
							continue;
						}
					}
					return i;
				}
			}
		}
		return "";
	}

	// On-command event
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Checks if the command has the proper syntaxes and if the sender has the required permissions
		if (cmd.getName().equalsIgnoreCase("antidrop") && args.length > 0) {
			// Reload works for any sender, including the console. Toggling below is for players
			// only.
			if (args[0].equalsIgnoreCase("reload")) {
				if (!sender.hasPermission("antidrop.reload")) {
					sender.sendMessage(placeholders(getConfig().getString("no-permission")));
					return true;
				}
				this.reloadConfig();
				sender.sendMessage(placeholders("{PREFIX}Configuration reloaded"));
				return true;
			}
		}
		if (sender instanceof Player) {
			Player p = (Player) sender;
			// Continues checking if the command has the proper syntaxes and if the sender has the required permissions
			if (cmd.getName().equalsIgnoreCase("antidrop")) {
				if (!sender.hasPermission("antidrop.toggle")) {
					sender.sendMessage(placeholders(getConfig().getString("no-permission")));
					return true;
				}
				togglePlayer(p);
				if (getConfig().isSet("anti-drop-toggled")) {
					p.sendMessage(placeholders(getConfig().getString("anti-drop-toggled"),
							toggled(p)));
				}
				return true;
			}
		} else {
			return false;
		}
		return false;
	}

}
