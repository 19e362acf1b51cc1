/*
 * Carries one reward of a bag as read from config: the item and effects sections, a weight, and
 * optional strings for sound, title, message type, a command and SupremeTags settings, all fixed
 * at construction. The two has…Reward checks tell callers which optional reward kinds are set.
 */
package at.solmerel.advancedlootbags.model;

import org.bukkit.configuration.ConfigurationSection;

public class LootEntry {

    private final String id;
    private final ConfigurationSection itemSection;
    private final ConfigurationSection effectsSection;
    /**
     * Stored exactly as given, with no range check here, so zero or negative values pass through.
     */
    private final int weight;

    private final String sound;
    private final String title;
    private final String messageType;
    private final String command;
    private final String supremeTagsTag;
    private final String supremeTagsMode;
    private final String supremeTagsCommand;

    public LootEntry(String id,
                     ConfigurationSection itemSection,
                     ConfigurationSection effectsSection,
                     int weight,
                     String sound,
                     String title,
                     String messageType,
                     String command,
                     String supremeTagsTag,
                     String supremeTagsMode,
                     String supremeTagsCommand) {

        // A null id falls back to "reward"; every other field, the sections included, may stay
        // null.
        this.id = id == null ? "reward" : id;
        this.itemSection = itemSection;
        this.effectsSection = effectsSection;
        this.weight = weight;
        this.sound = sound;
        this.title = title;
        this.messageType = messageType;
        this.command = command;
        this.supremeTagsTag = supremeTagsTag;
        this.supremeTagsMode = supremeTagsMode;
        this.supremeTagsCommand = supremeTagsCommand;
    }

    public String getId() {
        return id;
    }

    public ConfigurationSection getItemSection() {
        return itemSection;
    }

    public ConfigurationSection getEffectsSection() {
        return effectsSection;
    }

    public int getWeight() {
        return weight;
    }

    public String getSound() {
        return sound;
    }

    public String getTitle() {
        return title;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getCommand() {
        return command;
    }

    public String getSupremeTagsTag() {
        return supremeTagsTag;
    }

    public String getSupremeTagsMode() {
        return supremeTagsMode;
    }

    public String getSupremeTagsCommand() {
        return supremeTagsCommand;
    }

    /**
     * True only for a non-null command with at least one non-whitespace character, so "" and "   "
     * both count as no command.
     */
    public boolean hasCommandReward() {
        return command != null && !command.isBlank();
    }

    /**
     * Depends on the tag alone; mode and command are not checked, so a tag with a null mode still
     * counts as a reward.
     */
    public boolean hasSupremeTagsReward() {
        return supremeTagsTag != null && !supremeTagsTag.isBlank();
    }
}
