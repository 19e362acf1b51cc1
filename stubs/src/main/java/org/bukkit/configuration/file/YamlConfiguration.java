// Stand-in for Paper's org.bukkit.configuration.file.YamlConfiguration, not the real server: a
// YAML file read with SnakeYAML. A missing file reads as empty; a broken one is logged and reads
// as empty.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    private YamlConfiguration(Map<?, ?> raw) {
        super(raw);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (FileNotFoundException e) {
            return new YamlConfiguration(null);
        } catch (IOException e) {
            Bukkit.getLogger().severe("Cannot load " + file + ": " + e.getMessage());
            return new YamlConfiguration(null);
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        try {
            return new YamlConfiguration(new Yaml().load(reader) instanceof Map<?, ?> map ? map : null);
        } catch (YAMLException e) {
            Bukkit.getLogger().severe("Cannot load configuration: " + e.getMessage());
            return new YamlConfiguration(null);
        }
    }
}
