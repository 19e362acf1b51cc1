// Stand-in for Paper's org.bukkit.configuration.file.FileConfiguration, not the real server: the
// root section of a configuration file.
package org.bukkit.configuration.file;

import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    protected FileConfiguration(Map<?, ?> raw) {
        super("", raw);
    }
}
