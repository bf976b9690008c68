// Stand-in for Bukkit's Enchantment: one instance a name.
package org.bukkit.enchantments;

import java.util.*;

public final class Enchantment {

	private static final Map<String, Enchantment> BY_NAME = new HashMap<>();
	private final String name;

	private Enchantment(String name) {
		this.name = name;
	}

	public static Enchantment getByName(String name) {
		// Unknown names create one here, where Bukkit gives null.
		return BY_NAME.computeIfAbsent(name.toUpperCase(), Enchantment::new);
	}

	public String getName() {
		return name;
	}
}
