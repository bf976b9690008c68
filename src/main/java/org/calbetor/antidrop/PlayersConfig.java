package org.calbetor.antidrop;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.YamlConfiguration;

public class PlayersConfig {

	private final ADMain plugin;
	private final File file;
	private YamlConfiguration config;

	public PlayersConfig(ADMain plugin) {
		this.plugin = plugin;
		this.file = new File(plugin.getDataFolder(), "players.yml");
		reloadConfig();
	}

	public YamlConfiguration getConfig() {
		return config;
	}

	// Reads players.yml from the data folder, over the bundled one as defaults
	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(file);
		config.setDefaults(YamlConfiguration.loadConfiguration(
				new InputStreamReader(plugin.getResource("players.yml"), StandardCharsets.UTF_8)));
	}

	public void saveConfig() {
		try {
			getConfig().save(file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// With copyDefaults on, fills in the keys the file lacks from the bundled defaults
	public void saveConfigDefaults() {
		saveConfig();
	}
}
