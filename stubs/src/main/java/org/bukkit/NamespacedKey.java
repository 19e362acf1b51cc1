// Stand-in for Paper's org.bukkit.NamespacedKey, not the real server: a "namespace:key" pair of
// lower-case names.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.java.JavaPlugin;

public record NamespacedKey(String namespace, String key) {
    public NamespacedKey(JavaPlugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    /** Parses "namespace:key", or "key" in the minecraft namespace; null when either part is invalid. */
    public static NamespacedKey fromString(String raw) {
        String[] parts = raw.split(":", -1);
        String namespace = parts.length == 2 ? parts[0] : "minecraft";
        String key = parts[parts.length - 1];
        if (parts.length > 2 || !namespace.matches("[a-z0-9._-]+") || !key.matches("[a-z0-9/._-]+")) {
            return null;
        }
        return new NamespacedKey(namespace, key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
