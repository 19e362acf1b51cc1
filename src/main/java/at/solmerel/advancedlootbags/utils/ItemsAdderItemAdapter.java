/*
 * Builds a Bukkit ItemStack for an ItemsAdder id by calling CustomStack.getInstance and then
 * getItemStack through reflection, and applies any meta from the given config section to a copy of
 * it. Each failure returns null and leaves a readable reason in lastError, which getLastError
 * exposes. Each call clears that reason first, so callers must read it right after getItem returns
 * null.
 */
package at.solmerel.advancedlootbags.utils;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

/**
 * Loads ItemsAdder items by reflection, so this class loads even when ItemsAdder is absent.
 */
public final class ItemsAdderItemAdapter {

    /**
     * One slot shared by all callers and marked volatile, so a reason written on one thread is
     * visible to another; a later call replaces it.
     */
    private static volatile String lastError;

    private ItemsAdderItemAdapter() {
    }

    public static String getLastError() {
        return lastError;
    }

    public static ItemStack getItem(String id, ConfigurationSection section) {
        // Cleared first so that a success does not leave an older reason behind.
        lastError = null;

        if (id == null || id.isBlank()) {
            lastError = "ItemsAdder item id is empty";
            return null;
        }

        // This check runs before any reflection, so a disabled plugin yields a plain reason
        // instead of a ClassNotFoundException text.
        if (!Bukkit.getPluginManager().isPluginEnabled("ItemsAdder")) {
            lastError = "Plugin ItemsAdder is not enabled";
            Bukkit.getLogger().warning("[AdvancedLootBags] " + lastError + " but an ItemsAdder item was configured: " + id);
            return null;
        }

        try {
            Class<?> customStackClass = Class.forName("dev.lone.itemsadder.api.CustomStack");
            Method getInstance = customStackClass.getMethod("getInstance", String.class);
            Object customStack = getInstance.invoke(null, id);
            if (customStack == null) {
                lastError = "ItemsAdder item not found: " + id;
                Bukkit.getLogger().warning("[AdvancedLootBags] " + lastError);
                return null;
            }

            Object built = customStack.getClass().getMethod("getItemStack").invoke(customStack);
            if (built instanceof ItemStack item) {
                // Meta is applied to the clone, so the stack that ItemsAdder handed back is left
                // unchanged.
                ItemStack clone = item.clone();
                ItemUtils.applyMetaIfNone(clone, section, null);
                return clone;
            }

            lastError = "ItemsAdder returned no Bukkit ItemStack for: " + id;
        } catch (Throwable e) {
            // Catching Throwable also covers reflection failures such as NoSuchMethodException or
            // a wrapped InvocationTargetException; for example, a missing method on 'ruby' gives
            // "ItemsAdder error for 'ruby': NoSuchMethodException - ...".
            lastError = "ItemsAdder error for '" + id + "': " + e.getClass().getSimpleName() + (e.getMessage() != null ? " - " + e.getMessage() : "");
            Bukkit.getLogger().warning("[AdvancedLootBags] Could not load ItemsAdder item: " + id + " (" + e + ")");
        }

        return null;
    }
}
