/*
 * Drives the plugin through the stub Server's console. Each test starts in a fresh temporary
 * folder, loads the plugin from the test class loader, feeds lines such as join, give, drop, die
 * and as, and reads back what the server and players print. Calling start again builds a new
 * server over the same folder, which stands for a restart that keeps config.yml and players.yml.
 * Values the tests set through plugin.getConfig() are not saved by them, so they last only until
 * such a restart.
 */
package org.calbetor.antidrop;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;

import org.bukkit.Server;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class ADMainTest {

	@TempDir
	Path root;
	/**
	 * The server hands this stream to every player it creates, so run reads console and player
	 * messages from one buffer.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;
	private ADMain plugin;

	@BeforeEach
	void start() throws Exception {
		server = new Server(root.toFile(), new PrintStream(out, true, "UTF-8"));
		plugin = (ADMain) server.load(getClass().getClassLoader());
		// Steve holds the use, toggle and death-protection nodes, and Alex holds none, so Alex
		// serves where items must drop freely.
		run("join Steve antidrop.use antidrop.toggle antidrop.deathprotection", "join Alex");
	}

	// Runs console lines, a tick after each, and returns what they printed
	private String run(String... lines) throws Exception {
		// Cleared first, so the result holds only the output of these lines.
		out.reset();
		for (String line : lines) {
			server.console(line);
			// The tick after each line lets tasks scheduled with a delay of 0 or 1 run before the
			// next line.
			server.tick();
		}
		return out.toString("UTF-8");
	}

	// The lines that give "NAME SLOT" the example item of config.yml
	private static String[] excalibur(String at) {
		return new String[] {"give " + at + " GOLD_SWORD", "name " + at + " &6Excalibur", "enchant " + at + " DAMAGE_ALL:5", "lore " + at + " &7Bound"};
	}

	// Whether Steve's drop of the example item, with the line at index changed, is stopped
	private boolean stopped(int index, String change) throws Exception {
		String[] lines = excalibur("Steve 0");
		lines[index] = change;
		run(lines);
		return run("drop Steve 0").contains("stayed");
	}

	@Test
	void enableWritesConfigWhenMissingAndFillsInPlayers() throws Exception {
		Path folder = root.resolve("plugins/AntiDrop");
		// Writing here relies on the data folder that the start in @BeforeEach made; the second
		// start must leave config.yml as it is and add an empty antidrop section to players.yml.
		Files.writeString(folder.resolve("config.yml"), "prefix: x\n");
		Files.writeString(folder.resolve("players.yml"), "other: 1\n");
		start();
		assertEquals("prefix: x\n", Files.readString(folder.resolve("config.yml")));
		assertEquals("antidrop: {}\nother: 1\n", Files.readString(folder.resolve("players.yml")));
	}

	@Test
	void toggleFlipsAndKeepsTheChoice() throws Exception {
		assertEquals("[to Steve] \u00a78[\u00a7cAntiDrop\u00a78] \u00a77Antidrop disabled.\n", run("as Steve antidrop"));
		// A restart: Steve's disabled choice must survive it, so his next toggle enables again.
		start();
		assertTrue(run("as Steve antidrop").endsWith("Antidrop enabled.\n"));
		assertTrue(run("as Alex antidrop").endsWith("You do not have permission.\n"));
	}

	@Test
	void reloadReadsTheConfigAgainForTheConsole() throws Exception {
		Files.writeString(root.resolve("plugins/AntiDrop/config.yml"), "prefix: '[New] '\n");
		assertTrue(run("as Steve antidrop reload").endsWith("You do not have permission.\n"));
		// The console cannot toggle, so it is shown the usage
		assertEquals("[New] Configuration reloaded\n/antidrop [reload]\n", run("antidrop reload", "antidrop"));
	}

	@Test
	void aSecondDropWithinTheDelayGoesThroughAndALaterOneIsStopped() throws Exception {
		String told = run("give Steve 0 DIAMOND_SWORD", "drop Steve 0", "drop Steve 0");
		// The first drop only warns and stays; the second, inside the delay, falls.
		assertTrue(told.matches("(?s).*Drop it again.*stayed in the inventory\n.*Item dropped.*fell\n"));
		// Set in memory only; with delay 0 a quick second drop is no longer let through.
		plugin.getConfig().set("drop-delay", 0);
		assertTrue(run("give Steve 0 DIAMOND_SWORD", "drop Steve 0", "drop Steve 0").endsWith("stayed in the inventory\n"));
	}

	@Test
	void itemsDropFreelyWithoutTheNodeOrToggledOffOrUnprotected() throws Exception {
		run("give Alex 0 DIAMOND_SWORD", "give Steve 0 DIRT", "give Steve 1 DIAMOND_SWORD");
		// Neither drop is stopped or announced: Alex lacks the node, and DIRT is not protected.
		assertEquals("DIAMOND_SWORD:0 fell\nDIRT:0 fell\n", run("drop Alex 0", "drop Steve 0"));
		assertTrue(run("as Steve antidrop", "drop Steve 1").endsWith("\nDIAMOND_SWORD:0 fell\n"));
	}

	@Test
	void specificItemsMatchOnDataNameEnchantsAndLore() throws Exception {
		// Without a delay, each stopped call's drop is judged alone, not as a repeat that would go
		// through.
		plugin.getConfig().set("drop-delay", 0);
		// Data 1 still matches while the example names no data; once data is set to 3, plain data
		// 0 misses.
		assertTrue(stopped(0, "give Steve 0 GOLD_SWORD:1"));
		// A name without its colour code, or another lore line, no longer matches.
		assertTrue(!stopped(1, "name Steve 0 Excalibur") && !stopped(3, "lore Steve 0 &7Lost"));
		// "inv" in place of the enchantment leaves the item without one
		assertTrue(!stopped(2, "enchant Steve 0 DAMAGE_ALL:4") && !stopped(2, "inv Steve"));
		plugin.getConfig().set("specific-items.example.data", 3);
		assertFalse(stopped(0, "give Steve 0 GOLD_SWORD"));
	}

	@Test
	void deathKeepsSpecificItemsInTheirSlotsButNotArmour() throws Exception {
		run(excalibur("Steve 5"));
		// Slot 36 is an armour slot in the stub inventory.
		run(excalibur("Steve 36"));
		String told = run("give Steve 0 DIRT", "die Steve", "inv Steve");
		// The slot 5 copy is back in slot 5, while the dirt and the armour-slot copy fall, listed
		// in slot order.
		assertEquals("Steve died; on the ground: [DIRT:0, GOLD_SWORD:0 \u00a76Excalibur]\n5: GOLD_SWORD:0 \u00a76Excalibur\n", told);
	}

	@Test
	void deathDropsAllForTheNegatedNodeOrToggledOffWhenInheriting() throws Exception {
		// The stub player holds both strings as nodes, so Neg has the death node and its negated
		// form.
		run("join Neg antidrop.deathprotection -antidrop.deathprotection");
		run(excalibur("Neg 0"));
		assertEquals("Neg died; on the ground: [GOLD_SWORD:0 \u00a76Excalibur]\n", run("die Neg"));
		run("as Steve antidrop");
		run(excalibur("Steve 0"));
		// Toggled off while death-drop-inherits-antidrop holds, Steve loses the protected item
		// too.
		assertTrue(run("die Steve").endsWith("Excalibur]\n"));
		plugin.getConfig().set("death-drop-inherits-antidrop", false);
		// The earlier copy fell, so slot 0 is filled again before the death that must keep
		// everything.
		run(excalibur("Steve 0"));
		assertTrue(run("die Steve").endsWith("ground: []\n"));
	}
}
