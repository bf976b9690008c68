// Stand-in for a Bukkit server with its plugin manager, scheduler, console and players.
package org.bukkit;

import java.io.*;
import java.lang.reflect.Method;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

import org.bukkit.command.*;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class Server implements CommandSender {

	private final File root;
	private final PrintStream out;
	private final Map<String, Command> commands = new HashMap<>();
	private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
	private final List<Map.Entry<Long, Runnable>> tasks = new ArrayList<>();
	private final Map<String, Player> players = new HashMap<>();
	private long currentTick;

	public Server(File root, PrintStream out) {
		this.root = root;
		this.out = out;
	}

	// Loads the plugin jar given and reads console lines until "stop", a tick after each
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Server.class.getClassLoader()));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.equals("stop"); server.tick()) {
			try {
				server.console(line);
			} catch (Exception e) {
				System.out.println("Bad line: " + e);
			}
		}
	}

	// Creates the main class that plugin.yml names, with the data folder plugins/<name>/, and enables it
	public JavaPlugin load(ClassLoader loader) throws ReflectiveOperationException {
		YamlConfiguration description = YamlConfiguration.loadConfiguration(new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(root, "plugins/" + description.getString("name")));
		for (String name : description.getConfigurationSection("commands").getKeys(false)) {
			// Only the name and usage of each command are read; aliases in plugin.yml are not
			// registered here, unlike Bukkit.
			commands.put(name, new Command(name, description.getString("commands." + name + ".usage", ""), plugin));
		}
		// Bukkit calls onLoad before onEnable; this stub goes straight to onEnable.
		plugin.onEnable();
		return plugin;
	}

	/**
	 * Bukkit returns a separate PluginManager; here the server itself plays that part.
	 */
	public Server getPluginManager() {
		return this;
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) {
				handlers.add(Map.entry(listener, method));
			}
		}
		// Bukkit also has LOWEST, LOW, HIGH and MONITOR and skips cancelled events for handlers
		// marked ignoreCancelled; this stub knows only NORMAL and HIGHEST and calls every matching
		// handler.
		handlers.sort(Comparator.comparing(handler -> handler.getValue().getAnnotation(EventHandler.class).priority()));
	}

	// Hands the event to each handler that takes its type, from the lowest priority to the highest
	public void callEvent(Object event) throws ReflectiveOperationException {
		for (Map.Entry<Listener, Method> handler : handlers) {
			if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
				handler.getValue().invoke(handler.getKey(), event);
			}
		}
	}

	public void dispatchCommand(CommandSender sender, String line) {
		String[] words = line.split(" ");
		Command command = commands.get(words[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command");
		} else {
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	// The console holds every node
	@Override
	public boolean hasPermission(String node) {
		return true;
	}

	@Override
	public void sendMessage(String message) {
		out.println(message);
	}

	// A delay of 0 runs on the next tick, as 1 does
	public void runTaskLater(Runnable task, long delay) {
		tasks.add(Map.entry(currentTick + Math.max(delay, 1), task));
	}

	public void tick() {
		currentTick++;
		for (Map.Entry<Long, Runnable> task : new ArrayList<>(tasks)) {
			if (task.getKey() <= currentTick) {
				tasks.remove(task);
				task.getValue().run();
			}
		}
	}

	// A console line for the server and its players
	public void console(String line) throws ReflectiveOperationException {
		String[] words = line.split(" ", 4);
		Player player = players.get(words.length > 1 ? words[1] : "");
		int slot = player != null && words.length > 2 && words[2].matches("\\d+") ? Integer.parseInt(words[2]) : -1;
		ItemStack item = slot < 0 ? null : player.getInventory().getItem(slot);
		switch (words[0]) {
		case "join":
			List<String> nodes = Arrays.asList(line.split(" "));
			players.put(words[1], new Player(words[1], nodes.subList(2, nodes.size()), out));
			break;
		case "give":
			String[] material = words[3].split(":");
			player.getInventory().setItem(slot, new ItemStack(Material.getMaterial(material[0]),
					material.length > 1 ? Short.parseShort(material[1]) : 0));
			break;
		case "name":
		case "lore":
		case "enchant":
			ItemMeta meta = item.getItemMeta();
			String text = ChatColor.translateAlternateColorCodes('&', words[3]);
			if (words[0].equals("name")) {
				meta.setDisplayName(text);
			} else if (words[0].equals("lore")) {
				meta.getLore().add(text);
			} else {
				meta.getEnchants().put(Enchantment.getByName(text.split(":")[0]), Integer.parseInt(text.split(":")[1]));
			}
			item.setItemMeta(meta);
			break;
		case "drop":
			PlayerDropItemEvent drop = new PlayerDropItemEvent(player, new Item(Objects.requireNonNull(item, "no such stack")));
			callEvent(drop);
			// Only a drop no handler cancelled leaves the inventory
			if (!drop.isCancelled()) {
				player.getInventory().setItem(slot, null);
			}
			sendMessage(item + (drop.isCancelled() ? " stayed in the inventory" : " fell"));
			break;
		case "die":
			// Handlers see the stacks before the inventory is emptied; the drops left fall
			List<ItemStack> drops = new ArrayList<>(Arrays.asList(player.getInventory().getContents()));
			drops.removeIf(Objects::isNull);
			callEvent(new PlayerDeathEvent(player, drops));
			player.getInventory().clear();
			sendMessage(words[1] + " died; on the ground: " + drops);
			break;
		case "inv":
			ItemStack[] slots = player.getInventory().getContents();
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null) {
					sendMessage(i + ": " + slots[i]);
				}
			}
			break;
		case "as":
			dispatchCommand(player, line.split(" ", 3)[2]);
			break;
		default:
			dispatchCommand(this, line);
		}
	}
}
