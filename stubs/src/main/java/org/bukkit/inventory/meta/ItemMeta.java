// Stand-in for Bukkit's ItemMeta.
package org.bukkit.inventory.meta;

import java.util.*;

import org.bukkit.enchantments.Enchantment;

public class ItemMeta {

	private String displayName;
	private List<String> lore = new ArrayList<>();
	private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();

	public boolean hasDisplayName() {
		return displayName != null;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String name) {
		displayName = name;
	}

	public boolean hasLore() {
		return !lore.isEmpty();
	}

	// Not copies, so that the console can add to them
	public List<String> getLore() {
		return lore;
	}

	public boolean hasEnchants() {
		return !enchants.isEmpty();
	}

	/**
	 * Bukkit returns an unmodifiable copy here, and getLore null when unset; these are live and
	 * never null.
	 */
	public Map<Enchantment, Integer> getEnchants() {
		return enchants;
	}

	@Override
	public ItemMeta clone() {
		ItemMeta copy = new ItemMeta();
		copy.displayName = displayName;
		copy.lore = new ArrayList<>(lore);
		copy.enchants = new LinkedHashMap<>(enchants);
		return copy;
	}
}
