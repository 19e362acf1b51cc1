/*
 * Loads loot bag definitions from YAML files in the plugin's lootbags folder into an in-memory map
 * keyed by the lowercased file name, and checks them on request. The constructor copies any
 * missing bundled example files before the first load, so those examples are read in the same
 * pass. loadLootBags clears and rebuilds the map, so calling it again replaces all bags.
 * validateLootBags only reads the loaded bags and returns warning strings, while getLootBag and
 * getAllLootBags serve lookups to the rest of the plugin.
 */
package at.solmerel.advancedlootbags.manager;

import at.solmerel.advancedlootbags.AdvancedLootBags;
import at.solmerel.advancedlootbags.model.LootBag;
import at.solmerel.advancedlootbags.model.LootEntry;
import at.solmerel.advancedlootbags.utils.ItemUtils;
import at.solmerel.advancedlootbags.utils.RewardEffects;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class LootBagManager {

    private final AdvancedLootBags plugin;
    /**
     * Keys are lowercased ids, so two files whose names differ only in case share one key and the
     * one read later replaces the other.
     */
    private final Map<String, LootBag> lootBags = new HashMap<>();

    /**
     * Names of resources bundled under lootbags/ that ensureDefaults copies out when they are
     * absent.
     */
    private static final String[] DEFAULT_BAGS = {
            "DemoLootBag.yml",
            "ActionBarExample.yml",
            "EffectsExample.yml"
    };

    public LootBagManager(AdvancedLootBags plugin) {
        this.plugin = plugin;
        // Must run before loadLootBags so freshly copied examples are loaded too.
        ensureDefaults();
        loadLootBags();
    }

    /**
     * Copies every default/example bag that ships with the plugin into the lootbags
     * folder if it is missing there. Each name is checked independently.
     */
    private void ensureDefaults() {
        File lootbagsDir = new File(plugin.getDataFolder(), "lootbags");
        if (!lootbagsDir.exists()) {
            // A failed mkdirs is only logged; loading then finds no listing and warns.
            if (!lootbagsDir.mkdirs()) {
                plugin.getLogger().severe("[AdvancedLootBags] Could not create lootbags directory!");
            }
        }
        boolean copiedAny = false;
        for (String def : DEFAULT_BAGS) {
            File target = new File(lootbagsDir, def);
            // An existing file is never overwritten, so a server owner's edits to an example
            // survive restarts.
            if (target.exists()) continue;
            // The stream only shows that the resource exists, and is closed again.
            try (InputStream resource = plugin.getResource("lootbags/" + def)) {
                // A null resource means the name is not bundled in the jar, and it is skipped
                // without a message.
                if (resource != null) {
                    plugin.saveResource("lootbags/" + def, false);
                    copiedAny = true;
                    plugin.debug("Copied default lootbag: " + def);
                }
            } catch (IOException ignored) {
                // Only closing can fail here, after the copy.
            }
        }
        if (copiedAny) {
            plugin.info("Missing default/example lootbags have been copied to the lootbags folder.");
        }
    }

    public void loadLootBags() {
        lootBags.clear();
        File lootbagsDir = new File(plugin.getDataFolder(), "lootbags");

        File[] files = lootbagsDir.listFiles((dir, name) -> name.endsWith(".yml"));
        // listFiles returns null only when the folder is missing or unreadable; an empty folder
        // gives an empty array and ends with "Loaded 0 loot bags." instead of this warning.
        if (files == null) {
            plugin.getLogger().warning("[AdvancedLootBags] No lootbag files found!");
            return;
        }

        for (File file : files) {
            try {
                YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
                // replace strips every ".yml", not just the suffix: "a.yml.yml" becomes "a".
                String id = file.getName().replace(".yml", "");

                String name = yml.getString("name", "Loot Bag");
                // May be null; the listener's parse and validateLootBags both deal with a missing
                // item section.
                ConfigurationSection bagItemSection = yml.getConfigurationSection("item");

                List<LootEntry> entries = new ArrayList<>();
                // Contents written as a list, or left out, yield a bag with no entries, which
                // validateLootBags reports.
                if (yml.isConfigurationSection("contents")) {
                    ConfigurationSection contentsSection = yml.getConfigurationSection("contents");
                    for (String key : contentsSection.getKeys(false)) {
                        ConfigurationSection entrySec = contentsSection.getConfigurationSection(key);
                        // Child keys that are plain values rather than sections are skipped.
                        if (entrySec == null) continue;

                        ConfigurationSection itemSec = entrySec.getConfigurationSection("item");
                        ConfigurationSection effectsSec = entrySec.getConfigurationSection("effects");
                        // Weights of 0 or below are kept here; pickWeighted ignores them and
                        // validateLootBags reports them.
                        int weight = entrySec.getInt("weight", 1);
                        String sound = entrySec.getString("sound");
                        String title = entrySec.getString("title");
                        String messageType = entrySec.getString("message-type", "title");
                        String command = entrySec.getString("command", "");
                        String stTag = ItemUtils.firstString(entrySec,
                                "supremetags-tag",
                                "supremetags-id",
                                "supreme-tags-tag",
                                "supreme-tags-id",
                                "supreme-tag",
                                "supreme-id",
                                "supremetag",
                                "supremetags");
                        // The nested default makes "supremetags-mode" win over
                        // "supreme-tags-mode", falling back to "voucher" when neither is set.
                        String stMode = entrySec.getString("supremetags-mode",
                                entrySec.getString("supreme-tags-mode", "voucher"));
                        String stCommand = entrySec.getString("supremetags-command",
                                entrySec.getString("supreme-tags-command", ""));

                        entries.add(new LootEntry(key, itemSec, effectsSec, weight, sound, title, messageType, command,
                                stTag, stMode, stCommand));
                    }
                }

                LootBag lootBag = new LootBag(id, name, bagItemSection, entries);
                // The bag keeps the id's original case, while the map key is lowercased for
                // case-insensitive lookup.
                lootBags.put(id.toLowerCase(), lootBag);
                plugin.debug("Loaded loot bag '" + id + "' with " + entries.size() + " entries.");
            } catch (Throwable t) {
                plugin.getLogger().severe("[AdvancedLootBags] Error loading lootbag file "
                        + file.getName() + ": " + t.getMessage());
            }
        }
        // Counts map entries, so ids that collided by case are counted once.
        plugin.info("Loaded " + lootBags.size() + " loot bags.");
    }

    /**
     * Performs a non-mutating validation pass over the loaded bags.
     * Returns human-readable warnings that can be printed to the console.
     */
    public List<String> validateLootBags() {
        List<String> issues = new ArrayList<>();
        if (lootBags.isEmpty()) {
            issues.add("No loot bags are loaded.");
            return issues;
        }

        for (LootBag bag : lootBags.values()) {
            String prefix = "Bag '" + bag.getId() + "': ";
            if (bag.getBagItemSection() == null) {
                issues.add(prefix + "missing item section.");
            } else {
                // No player exists during validation, so null is passed; the bag flag is true,
                // matching how the listener builds the reference item.
                ItemStack bagItem = ItemUtils.parseItem(bag.getBagItemSection(), null, bag.getName(), true);
                if (bagItem == null || ItemUtils.isBrokenItem(bagItem)) {
                    String reason = ItemUtils.getBrokenReason(bagItem);
                    issues.add(prefix + "bag item is invalid" + formatReason(reason));
                }
            }

            if (bag.getEntries().isEmpty()) {
                issues.add(prefix + "has no rewards in contents.");
                // Skipping here avoids also adding the all-weights message for a bag with no
                // rewards.
                continue;
            }

            // Reward numbers are 1-based positions in the entry list, not the YAML keys.
            int index = 0;
            int positiveWeights = 0;
            for (LootEntry entry : bag.getEntries()) {
                index++;
                String rewardPrefix = prefix + "reward #" + index + ": ";
                if (entry.getWeight() <= 0) {
                    issues.add(rewardPrefix + "weight must be greater than 0.");
                } else {
                    positiveWeights += entry.getWeight();
                }

                boolean hasCommand = entry.hasCommandReward();
                boolean hasSupremeTags = entry.hasSupremeTagsReward();
                // This continue skips the later checks for the entry, but its weight has already
                // been counted.
                if (!hasCommand && !hasSupremeTags && entry.getItemSection() == null) {
                    issues.add(rewardPrefix + "missing item section, command, or SupremeTags reward.");
                    continue;
                }
                if (hasSupremeTags && (entry.getSupremeTagsTag() == null || entry.getSupremeTagsTag().isBlank())) {
                    issues.add(rewardPrefix + "SupremeTags tag id is empty.");
                }
                // A mode of "command" with no command string is flagged, since there would be
                // nothing to run.
                if (hasSupremeTags && "command".equalsIgnoreCase(entry.getSupremeTagsMode())
                        && (entry.getSupremeTagsCommand() == null || entry.getSupremeTagsCommand().isBlank())) {
                    issues.add(rewardPrefix + "supremetags-mode is command but supremetags-command is missing.");
                }
                RewardEffects.validate(entry, rewardPrefix, issues);
                // Only pure item rewards are parsed, mirroring the listener, which builds an item
                // only when neither a command nor a SupremeTags reward is present.
                if (!hasCommand && !hasSupremeTags) {
                    ItemStack rewardItem = ItemUtils.parseItem(entry.getItemSection(), null, null, false);
                    if (rewardItem == null || ItemUtils.isBrokenItem(rewardItem)) {
                        String reason = ItemUtils.getBrokenReason(rewardItem);
                        issues.add(rewardPrefix + "item is invalid" + formatReason(reason));
                    }
                }
            }
            // With weights 0 and -2, each entry gets its own warning and this bag-level one is
            // added; pickWeighted would find a total of 0 and return no reward.
            if (positiveWeights <= 0) {
                issues.add(prefix + "all reward weights are 0 or negative.");
            }
        }
        return issues;
    }

    private String formatReason(String reason) {
        // Yields "item is invalid." without a reason or "item is invalid: reason" with one.
        return (reason == null || reason.isBlank()) ? "." : ": " + reason;
    }

    public LootBag getLootBag(String id) {
        if (id == null) return null;
        // Lowercasing matches how keys were stored, so "Crate" and "crate" find the same bag.
        return lootBags.get(id.toLowerCase());
    }

    public Collection<LootBag> getAllLootBags() {
        // The read-only view follows later reloads; its HashMap order decides which bag the
        // listener's untagged fallback matches first.
        return Collections.unmodifiableCollection(lootBags.values());
    }
}
