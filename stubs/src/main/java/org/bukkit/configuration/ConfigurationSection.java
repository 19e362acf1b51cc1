// Stand-in for Paper's org.bukkit.configuration.ConfigurationSection, not the real server: one
// section of a YAML document. Paths are dotted, keys keep their file order and every key is read
// as a string, numeric ones too.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final String path;

    protected ConfigurationSection(String path, Map<?, ?> raw) {
        this.path = path;
        if (raw != null) {
            raw.forEach((rawKey, value) -> {
                String key = String.valueOf(rawKey);
                String child = path.isEmpty() ? key : path + "." + key;
                values.put(key, value instanceof Map<?, ?> map ? new ConfigurationSection(child, map) : value);
            });
        }
    }

    public String getCurrentPath() {
        return path;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        values.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof ConfigurationSection section) {
                section.getKeys(true).forEach(nested -> keys.add(key + "." + nested));
            }
        });
        return keys;
    }

    /**
     * An empty path finds no value here, unlike Bukkit, where get("") returns the section itself.
     */
    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        return values.get(path.substring(0, dot)) instanceof ConfigurationSection section
                ? section.get(path.substring(dot + 1))
                : null;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    /** The scalar items of a list, as strings; an absent key or a non-list gives an empty list. */
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> items) {
            for (Object item : items) {
                if (item instanceof String || item instanceof Number || item instanceof Boolean) {
                    list.add(item.toString());
                }
            }
        }
        return list;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }
}
