/*
 * Holds one configured loot bag: a required id and name, the config section describing the bag
 * item, and its reward entries as a read-only list.
 */
package at.solmerel.advancedlootbags.model;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.bukkit.configuration.ConfigurationSection;

public class LootBag {

    private final String id;
    private final String name;
    /**
     * May be null; toString then prints "null" in place of a section path.
     */
    private final ConfigurationSection bagItemSection;
    private final List<LootEntry> entries;

    public LootBag(String id, String name, ConfigurationSection bagItemSection, List<LootEntry> entries) {
        // Both id and name are required; a null here throws NullPointerException with the given
        // message.
        this.id = Objects.requireNonNull(id, "id cannot be null");
        this.name = Objects.requireNonNull(name, "name cannot be null");
        this.bagItemSection = bagItemSection;
        // A null list becomes an empty list, so getEntries never returns null; otherwise this is
        // an unmodifiable view, so later changes to the caller's list still show through.
        this.entries = entries != null
                ? Collections.unmodifiableList(entries)
                : Collections.emptyList();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ConfigurationSection getBagItemSection() {
        return bagItemSection;
    }

    public List<LootEntry> getEntries() {
        return entries;
    }

    @Override
    public String toString() {
        return "LootBag{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", bagItemSection=" + (bagItemSection != null ? bagItemSection.getCurrentPath() : "null") +
                ", entries=" + (entries != null ? entries.size() : 0) +
                '}';
    }
}
