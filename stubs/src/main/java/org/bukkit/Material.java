// Stand-in for Paper's org.bukkit.Material, not the real server: only the materials that the
// plug-in's code, example bags and tests name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    APPLE, BREAD, CHEST, DIAMOND, EMERALD, GOLD_INGOT, NAME_TAG, PAPER, STONE;

    /** Accepts any case, an optional minecraft: namespace and spaces for underscores. */
    public static Material matchMaterial(String name) {
        String key = name.toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_');
        for (Material material : values()) {
            if (material.name().equals(key)) {
                return material;
            }
        }
        return null;
    }
}
