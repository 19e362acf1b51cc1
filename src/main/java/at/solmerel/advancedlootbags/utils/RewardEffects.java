package at.solmerel.advancedlootbags.utils;

import at.solmerel.advancedlootbags.AdvancedLootBags;
import at.solmerel.advancedlootbags.model.LootBag;
import at.solmerel.advancedlootbags.model.LootEntry;

import java.util.List;
import java.util.Locale;

import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * The visual cues of a delivered reward: its sound, its title or action bar text, and the particles
 * of its effects section.
 */
public final class RewardEffects {

    /**
     * Used when the effects section names a particle but no count.
     */
    private static final int DEFAULT_PARTICLE_COUNT = 20;

    private RewardEffects() {
    }

    /**
     * Called only once the reward has been delivered. An unknown sound or particle is skipped, so
     * a config typo never blocks the reward; validate reports it instead.
     */
    public static void play(AdvancedLootBags plugin, Player player, LootBag bag, LootEntry reward) {
        // An unset, blank or unknown sound parses to null, so no sound plays.
        Sound sound = parse(Sound.class, reward.getSound());
        if (sound != null) {
            // Volume and pitch are always 1.0.
            player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
        }

        String title = reward.getTitle();
        if (title != null && !title.isBlank()) {
            // Any message type but actionbar shows a title, matching the "title" default.
            if ("actionbar".equalsIgnoreCase(reward.getMessageType())) {
                plugin.sendActionBar(player, title);
            } else {
                plugin.sendTitle(player, title);
            }
        }

        ConfigurationSection effects = reward.getEffectsSection();
        if (effects != null) {
            Particle particle = parse(Particle.class, effects.getString("particle"));
            if (particle != null) {
                // The default of 20 applies only when count is absent; count: 3 spawns 3.
                player.spawnParticle(particle, player.getLocation(), effects.getInt("count", DEFAULT_PARTICLE_COUNT));
            }
        }
        plugin.debug("Played effects of reward '" + reward.getId() + "' from loot bag '" + bag.getId() + "'.");
    }

    /**
     * Adds one issue each for an unknown sound, a message type other than title or actionbar, and
     * an unknown particle.
     */
    public static void validate(LootEntry entry, String prefix, List<String> issues) {
        String sound = entry.getSound();
        if (sound != null && !sound.isBlank() && parse(Sound.class, sound) == null) {
            issues.add(prefix + "unknown sound: " + sound);
        }
        String messageType = entry.getMessageType();
        // A null message type passes here, and play shows it as a title.
        if (messageType != null && !messageType.equalsIgnoreCase("title") && !messageType.equalsIgnoreCase("actionbar")) {
            issues.add(prefix + "message-type must be title or actionbar, not " + messageType + ".");
        }
        ConfigurationSection effects = entry.getEffectsSection();
        if (effects != null && parse(Particle.class, effects.getString("particle")) == null) {
            issues.add(prefix + "unknown particle: " + effects.getString("particle"));
        }
    }

    /**
     * Matches a constant name in any case; null for a missing, blank or unknown name.
     */
    private static <E extends Enum<E>> E parse(Class<E> type, String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        try {
            // Trimmed and upper-cased with Locale.ROOT, so "entity_player_levelup" matches
            // ENTITY_PLAYER_LEVELUP under any default locale.
            return Enum.valueOf(type, name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
