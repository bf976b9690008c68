// Stand-in for Bukkit's YamlConfiguration, handing the work to the served org.bspfsystems port of that API.
package org.bukkit.configuration.file;

import java.io.*;
import java.util.List;

import org.bspfsystems.yamlconfiguration.configuration.ConfigurationSection;
import org.bspfsystems.yamlconfiguration.file.YamlConfigurationOptions;

public class YamlConfiguration {

	private final org.bspfsystems.yamlconfiguration.file.YamlConfiguration yaml;

	private YamlConfiguration(org.bspfsystems.yamlconfiguration.file.YamlConfiguration yaml) {
		this.yaml = yaml;
	}

	// A missing file gives an empty configuration, as on a server
	public static YamlConfiguration loadConfiguration(File file) {
		return new YamlConfiguration(file.exists() ? org.bspfsystems.yamlconfiguration.file.YamlConfiguration.loadConfiguration(file)
				: new org.bspfsystems.yamlconfiguration.file.YamlConfiguration());
	}

	public static YamlConfiguration loadConfiguration(Reader reader) {
		return new YamlConfiguration(org.bspfsystems.yamlconfiguration.file.YamlConfiguration.loadConfiguration(reader));
	}

	public String getString(String path) {
		return yaml.getString(path);
	}

	public String getString(String path, String def) {
		return yaml.getString(path, def);
	}

	public boolean getBoolean(String path) {
		return yaml.getBoolean(path);
	}

	public boolean getBoolean(String path, boolean def) {
		return yaml.getBoolean(path, def);
	}

	public int getInt(String path) {
		return yaml.getInt(path);
	}

	public int getInt(String path, int def) {
		return yaml.getInt(path, def);
	}

	public List<String> getStringList(String path) {
		return yaml.getStringList(path);
	}

	public boolean isSet(String path) {
		return yaml.isSet(path);
	}

	public void set(String path, Object value) {
		yaml.set(path, value);
	}

	/**
	 * Gives the org.bspfsystems library's section type, not Bukkit's ConfigurationSection.
	 */
	public ConfigurationSection getConfigurationSection(String path) {
		return yaml.getConfigurationSection(path);
	}

	/**
	 * Gives the library's options type under Bukkit's method name.
	 */
	public YamlConfigurationOptions options() {
		return yaml.getOptions();
	}

	public void setDefaults(YamlConfiguration defaults) {
		yaml.setDefaults(defaults.yaml);
	}

	// Creates missing folders, as a server does
	public void save(File file) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		yaml.save(file);
	}
}
