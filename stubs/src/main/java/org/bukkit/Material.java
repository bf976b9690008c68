// Stand-in for Bukkit's Material: any name is a material.
package org.bukkit;

public final class Material {

	private final String name;

	private Material(String name) {
		this.name = name;
	}

	public static Material getMaterial(String name) {
		return new Material(name.toUpperCase());
	}

	public String name() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
