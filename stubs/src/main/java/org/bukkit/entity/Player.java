// Stand-in for Bukkit's Player: holds exactly the nodes it joined with.
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.*;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {

	private final String name;
	private final Set<String> permissions;
	private final PrintStream out;
	private final PlayerInventory inventory = new PlayerInventory();

	public Player(String name, List<String> permissions, PrintStream out) {
		this.name = name;
		this.permissions = new HashSet<>(permissions);
		this.out = out;
	}

	// As in offline mode, the same name gets the same UUID
	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public boolean hasPermission(String node) {
		return permissions.contains(node);
	}

	@Override
	public void sendMessage(String message) {
		out.println("[to " + name + "] " + message);
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	// No client to send it to
	public void updateInventory() {
	}
}
