/*
 * Builds item stacks from config sections and marks them as loot bags. parseItem resolves an item
 * from an external item plugin, a fallback section or a plain material, then applies amount, name,
 * lore and custom model data. Failures yield a paper "broken" item whose reason getBrokenReason
 * can read back. Bag flags and ids are stored in the persistent data container under current and
 * legacy keys, and readers accept whichever key holds a value.
 */
package at.solmerel.advancedlootbags.utils;

import at.solmerel.advancedlootbags.AdvancedLootBags;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class ItemUtils {

    /**
     * Current and legacy names are written together and read in that order, so items tagged under
     * the older names are still recognised.
     */
    private static final String NBT_KEY = "advancedlootbags_lootbag";
    private static final String NBT_ID_KEY = "advancedlootbags_id";
    private static final String LEGACY_NBT_KEY = "simplelootbags_lootbag";
    private static final String LEGACY_NBT_ID_KEY = "simplelootbags_id";
    /**
     * isBrokenItem and getBrokenReason match on these exact texts in the plain name and lore, so
     * changing them stops existing broken items from being detected.
     */
    private static final String BROKEN_TITLE = "Broken Bag Item";
    private static final String BROKEN_REASON_PREFIX = "Reason: ";

    private static final MiniMessage MM = MiniMessage.miniMessage();

    private ItemUtils() {
    }

    /**
     * The short overloads pass null for the missing player and fallback name, and never mark the
     * result as a loot bag.
     */
    public static ItemStack parseItem(ConfigurationSection section) {
        return parseItem(section, null, null, false);
    }

    public static ItemStack parseItem(ConfigurationSection section, Player player) {
        return parseItem(section, player, null, false);
    }

    public static ItemStack parseItem(ConfigurationSection section, Player player, String fallbackName) {
        return parseItem(section, player, fallbackName, false);
    }

    /**
     * Supports these ways to define an item:
     * - nexo-id
     * - oraxen-id
     * - itemsadder-id
     * - fallback: {...}
     * - material: PAPER (+ optional name / lore / custom-model-data)
     */
    public static ItemStack parseItem(ConfigurationSection section, Player player, String fallbackName, boolean markAsLootBag) {
        if (section == null) {
            return brokenItem("Section missing");
        }

        // Each id takes the first non-blank value among its alias keys; a key that is present but
        // blank counts as absent.
        String nexoId = firstString(section, "nexo-id", "nexo");
        String oraxenId = firstString(section, "oraxen-id", "oraxen", "roaxne-id", "roaxne");
        String itemsAdderId = firstString(section, "itemsadder-id", "itemadder-id", "items-adder-id", "itemsadder", "itemadder");

        ItemStack item = null;
        String externalError = null;

        // Only one source is tried, by fixed priority Nexo, Oraxen, ItemsAdder; with both nexo-id
        // and oraxen-id set, oraxen-id is ignored. Each adapter's last error is read straight
        // after its call so the reason matches this lookup.
        if (nexoId != null) {
            item = NexoItemAdapter.getItem(nexoId, section);
            externalError = fallbackReason(NexoItemAdapter.getLastError(), "Missing Nexo item: " + nexoId);
        } else if (oraxenId != null) {
            item = OraxenItemAdapter.getItem(oraxenId, section);
            externalError = fallbackReason(OraxenItemAdapter.getLastError(), "Missing Oraxen item: " + oraxenId);
        } else if (itemsAdderId != null) {
            item = ItemsAdderItemAdapter.getItem(itemsAdderId, section);
            externalError = fallbackReason(ItemsAdderItemAdapter.getLastError(), "Missing ItemsAdder item: " + itemsAdderId);
        }

        // When an external id was configured but gave no item, the material path is skipped. The
        // fallback subsection is parsed with the same player, name and flag, and without one the
        // adapter's reason goes into the broken item.
        if (item == null && containsExternalKey(section)) {
            ConfigurationSection fallback = section.getConfigurationSection("fallback");
            if (fallback != null) {
                return parseItem(fallback, player, fallbackName, markAsLootBag);
            }
            return brokenItem(externalError);
        }

        if (item == null) {
            // Without a material key the item is PAPER; the name is upper-cased first, so
            // "diamond" resolves to DIAMOND, while an unknown name yields a broken item naming it.
            String matName = section.getString("material", "PAPER").toUpperCase();
            Material material = Material.matchMaterial(matName);
            if (material == null) {
                return brokenItem("Invalid material: " + matName);
            }
            item = new ItemStack(material);
        }

        // The default is the stack's current amount, clamped to at least 1, so amount 0 or -5 both
        // give a stack of 1.
        item.setAmount(Math.max(1, section.getInt("amount", item.getAmount())));
        // Configured name and lore are applied to external items too, replacing what the adapter
        // left, unlike applyMetaIfNone.
        applyConfiguredMeta(item, section, player, fallbackName);
        if (markAsLootBag) {
            setLootBagTag(item, true);
        }
        return item;
    }

    private static boolean containsExternalKey(ConfigurationSection section) {
        return firstString(section, "nexo-id", "nexo", "oraxen-id", "oraxen", "roaxne-id", "roaxne", "itemsadder-id", "itemadder-id", "items-adder-id", "itemsadder", "itemadder") != null;
    }

    private static String fallbackReason(String preferred, String fallback) {
        return preferred != null && !preferred.isBlank() ? preferred : fallback;
    }

    /**
     * Returns the first key, in argument order, that exists with a non-blank string value, or null
     * when none does; with nexo-id blank and nexo set to gem, the result is gem.
     */
    public static String firstString(ConfigurationSection section, String... keys) {
        for (String key : keys) {
            if (section.contains(key)) {
                String value = section.getString(key);
                if (value != null && !value.isBlank()) {
                    return value;
                }
            }
        }
        return null;
    }

    private static void applyConfiguredMeta(ItemStack item, ConfigurationSection section, Player player, String fallbackName) {
        if (item == null) {
            return;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }

        // display-name wins over name, and fallbackName is used only when both are missing or
        // blank.
        String displayNameToUse = firstString(section, "display-name", "name");
        if ((displayNameToUse == null || displayNameToUse.isBlank()) && fallbackName != null) {
            displayNameToUse = fallbackName;
        }

        if (displayNameToUse != null && !displayNameToUse.isBlank()) {
            meta.displayName(renderComponent(player, displayNameToUse));
        }

        // A present lore key replaces the whole lore, so an empty list clears existing lines.
        if (section.contains("lore")) {
            List<String> lines = section.getStringList("lore");
            List<Component> lore = new ArrayList<>(lines.size());
            for (String line : lines) {
                lore.add(renderComponent(player, line));
            }
            meta.lore(lore);
        }

        if (section.contains("custom-model-data")) {
            meta.setCustomModelData(section.getInt("custom-model-data"));
        }

        // getItemMeta hands back a copy, so the edits take effect only once it is set back on the
        // item.
        item.setItemMeta(meta);
    }

    /**
     * Only sets name and lore when they are still missing.
     */
    public static void applyMetaIfNone(ItemStack item, ConfigurationSection section, Player player, String fallbackName) {
        if (item == null || section == null) {
            return;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }

        // The name is set only when the item has none, and fallbackName stands in for a missing or
        // blank configured name only in that case.
        boolean shouldSetName = meta.displayName() == null;
        String displayNameToUse = firstString(section, "display-name", "name");
        if (shouldSetName && (displayNameToUse == null || displayNameToUse.isBlank())) {
            displayNameToUse = fallbackName;
        }

        if (shouldSetName && displayNameToUse != null && !displayNameToUse.isBlank()) {
            meta.displayName(renderComponent(player, displayNameToUse));
        }

        // Lore counts as missing when absent or empty, so a single existing line keeps the
        // configured lore out.
        boolean shouldSetLore = meta.lore() == null || meta.lore().isEmpty();
        if (shouldSetLore && section.contains("lore")) {
            List<String> lines = section.getStringList("lore");
            List<Component> lore = new ArrayList<>(lines.size());
            for (String line : lines) {
                lore.add(renderComponent(player, line));
            }
            meta.lore(lore);
        }

        // Unlike name and lore, custom model data is written whenever configured, overriding a
        // value the item already has.
        if (section.contains("custom-model-data")) {
            meta.setCustomModelData(section.getInt("custom-model-data"));
        }

        item.setItemMeta(meta);
    }

    public static void applyMetaIfNone(ItemStack item, ConfigurationSection section, String fallbackName) {
        applyMetaIfNone(item, section, null, fallbackName);
    }

    /**
     * Placeholders are filled for the player before parsing, so placeholder output is parsed as
     * formatting too.
     */
    private static Component renderComponent(Player player, String raw) {
        return TextUtils.parseSmart(TextUtils.withPlaceholders(player, raw));
    }

    public static ItemStack brokenItem(String reason) {
        ItemStack paper = new ItemStack(Material.PAPER);
        ItemMeta meta = paper.getItemMeta();

        if (meta != null) {
            // Italic is switched off on each line because item names and lore otherwise render
            // italic by default.
            meta.displayName(MM.deserialize("<red><b>" + BROKEN_TITLE + "</b></red>")
                    .decoration(TextDecoration.ITALIC, false));
            List<Component> lore = new ArrayList<>();
            lore.add(MM.deserialize("<gray>This loot item could not be loaded!</gray>").decoration(TextDecoration.ITALIC, false));
            if (reason != null && !reason.isBlank()) {
                // The reason is tag-escaped so text like "<red>" in an id shows literally instead
                // of restyling the line; getBrokenReason later finds this line by its "Reason: "
                // prefix.
                lore.add(MM.deserialize("<red>" + BROKEN_REASON_PREFIX + MM.escapeTags(reason) + "</red>").decoration(TextDecoration.ITALIC, false));
            }
            lore.add(MM.deserialize("<yellow>Please contact an admin.</yellow>").decoration(TextDecoration.ITALIC, false));
            meta.lore(lore);
            paper.setItemMeta(meta);
        }

        return paper;
    }

    public static boolean isBrokenItem(ItemStack item) {
        // Detection is by name only: any item whose plain display name contains the broken title
        // counts, whatever its lore.
        if (item == null || !item.hasItemMeta() || !item.getItemMeta().hasDisplayName()) {
            return false;
        }

        String display = PlainTextComponentSerializer.plainText().serialize(item.getItemMeta().displayName());
        return display.contains(BROKEN_TITLE);
    }

    public static String getBrokenReason(ItemStack item) {
        if (!isBrokenItem(item) || !item.hasItemMeta()) {
            return null;
        }

        List<Component> lore = item.getItemMeta().lore();
        if (lore == null) {
            return null;
        }

        // Returns the rest of the first lore line starting with the prefix; for "Reason: Invalid
        // material: STON" that is "Invalid material: STON".
        for (Component line : lore) {
            String plain = PlainTextComponentSerializer.plainText().serialize(line);
            if (plain.startsWith(BROKEN_REASON_PREFIX)) {
                return plain.substring(BROKEN_REASON_PREFIX.length()).trim();
            }
        }

        return null;
    }

    public static void setLootBagTag(ItemStack item, boolean value) {
        if (item == null) {
            return;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // The flag is written under every key from dataKeys as byte 1 or 0, so readers using any
        // of them agree.
        for (NamespacedKey key : dataKeys(NBT_KEY, LEGACY_NBT_KEY)) {
            pdc.set(key, PersistentDataType.BYTE, (byte) (value ? 1 : 0));
        }
        item.setItemMeta(meta);
    }

    public static boolean isLootBagItem(ItemStack item) {
        if (item == null) {
            return false;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }

        // Any key holding byte 1 marks a loot bag; a stored 0 or a missing key passes the check on
        // to the next key.
        for (NamespacedKey key : dataKeys(NBT_KEY, LEGACY_NBT_KEY)) {
            Byte value = meta.getPersistentDataContainer().get(key, PersistentDataType.BYTE);
            if (value != null && value == 1) {
                return true;
            }
        }

        return false;
    }

    public static void setBagIdTag(ItemStack item, String id) {
        // A null id writes nothing, leaving any earlier id in place.
        if (item == null || id == null) {
            return;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }

        for (NamespacedKey key : dataKeys(NBT_ID_KEY, LEGACY_NBT_ID_KEY)) {
            meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, id);
        }

        item.setItemMeta(meta);
    }

    public static String getBagIdFromItem(ItemStack item) {
        if (item == null) {
            return null;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return null;
        }

        // Keys are tried in dataKeys order, so the current id key wins over legacy ones when both
        // hold non-blank values.
        for (NamespacedKey key : dataKeys(NBT_ID_KEY, LEGACY_NBT_ID_KEY)) {
            String id = meta.getPersistentDataContainer().get(key, PersistentDataType.STRING);
            if (id != null && !id.isBlank()) {
                return id;
            }
        }

        return null;
    }

    /**
     * Plugin-namespaced keys come first when the plugin instance is available, then the fixed
     * advancedlootbags and simplelootbags keys, with duplicates dropped; if the plugin's namespace
     * is advancedlootbags, the list holds three keys, not five.
     */
    private static List<NamespacedKey> dataKeys(String currentKey, String legacyKey) {
        List<NamespacedKey> keys = new ArrayList<>();
        AdvancedLootBags plugin = AdvancedLootBags.getInstance();
        if (plugin != null) {
            keys.add(new NamespacedKey(plugin, currentKey));
            keys.add(new NamespacedKey(plugin, legacyKey));
        }
        addIfPresent(keys, "advancedlootbags:" + currentKey);
        addIfPresent(keys, "advancedlootbags:" + legacyKey);
        addIfPresent(keys, "simplelootbags:" + legacyKey);
        return keys;
    }

    private static void addIfPresent(List<NamespacedKey> keys, String raw) {
        NamespacedKey key = NamespacedKey.fromString(raw);
        if (key != null && !keys.contains(key)) {
            keys.add(key);
        }
    }
}
