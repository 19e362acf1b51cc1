/*
 * Looks up an Oraxen item by id through reflection, so this class needs no Oraxen types to load.
 * Each failure path records a reason in lastError, which ItemUtils reads straight after getItem to
 * label a broken item. A found item is copied and given the section's name and lore only where it
 * has none.
 */
package at.solmerel.advancedlootbags.utils;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

public final class OraxenItemAdapter {

    /**
     * Describes only the latest getItem call: cleared on entry and set on each failure path, so it
     * is stale once another lookup runs.
     */
    private static volatile String lastError;

    private OraxenItemAdapter() {
    }

    public static String getLastError() {
        return lastError;
    }

    public static ItemStack getItem(String id, ConfigurationSection section) {
        lastError = null;

        if (id == null || id.isBlank()) {
            lastError = "Oraxen item id is empty";
            return null;
        }

        if (!Bukkit.getPluginManager().isPluginEnabled("Oraxen")) {
            lastError = "Plugin Oraxen is not enabled";
            Bukkit.getLogger().warning("[AdvancedLootBags] " + lastError + " but an Oraxen item was configured: " + id);
            return null;
        }

        try {
            Class<?> oraxenItemsClass = Class.forName("io.th0rgal.oraxen.api.OraxenItems");
            Method getItemById = oraxenItemsClass.getMethod("getItemById", String.class);
            Object builder = getItemById.invoke(null, id);
            if (builder == null) {
                lastError = "Oraxen item not found: " + id;
                Bukkit.getLogger().warning("[AdvancedLootBags] " + lastError);
                return null;
            }

            // The builder's build method is preferred; getItemStack is the second try when build
            // is absent, throws or yields no ItemStack.
            Object built = tryInvoke(builder, "build");
            if (!(built instanceof ItemStack)) {
                built = tryInvoke(builder, "getItemStack");
            }
            if (built instanceof ItemStack item) {
                // The clone keeps later meta and amount changes off the stack Oraxen returned.
                ItemStack clone = item.clone();
                ItemUtils.applyMetaIfNone(clone, section, null);
                return clone;
            }

            lastError = "Oraxen returned no Bukkit ItemStack for: " + id;
        } catch (Throwable e) {
            // Reflection errors and exceptions raised inside Oraxen all end up here, recorded with
            // the exception's simple class name and message.
            lastError = "Oraxen error for '" + id + "': " + e.getClass().getSimpleName() + (e.getMessage() != null ? " - " + e.getMessage() : "");
            Bukkit.getLogger().warning("[AdvancedLootBags] Could not load Oraxen item: " + id + " (" + e + ")");
        }

        return null;
    }

    private static Object tryInvoke(Object target, String methodName) {
        try {
            Method method = target.getClass().getMethod(methodName);
            return method.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
