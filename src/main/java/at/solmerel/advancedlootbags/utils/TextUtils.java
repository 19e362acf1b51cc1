/*
 * Turns configured strings into chat components. send joins prefix and message, fills placeholders
 * for players and parses the result as MiniMessage, falling back to plain text if parsing throws.
 * Placeholder resolution calls the placeholder plugin through reflection and returns the input
 * unchanged when the plugin is disabled or the call fails. Null strings are treated as empty
 * throughout.
 */
package at.solmerel.advancedlootbags.utils;

import java.lang.reflect.Method;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class TextUtils {
    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();

    private TextUtils() {
    }

    public static void send(CommandSender sender, String prefix, String message) {
        String combined = safe(prefix) + safe(message);
        // Only players get placeholders, because the reflective call takes a Player; other senders
        // receive the text as written.
        if (sender instanceof Player player) {
            combined = withPlaceholders(player, combined);
        }
        sender.sendMessage(parseSmart(combined));
    }

    public static Component parseSmart(String raw) {
        String value = safe(raw);
        try {
            return MINI_MESSAGE.deserialize(value);
        } catch (Throwable ignored) {
            return Component.text(value);
        }
    }

    public static String withPlaceholders(Player player, String raw) {
        String value = safe(raw);
        if (player == null || !Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            return value;
        }

        try {
            Class<?> placeholderApi = Class.forName("me.clip.placeholderapi.PlaceholderAPI");
            Method setPlaceholders = placeholderApi.getMethod("setPlaceholders", Player.class, String.class);
            Object result = setPlaceholders.invoke(null, player, value);
            // A non-string result falls back to the text without replacements.
            return result instanceof String text ? text : value;
        } catch (Throwable ignored) {
            return value;
        }
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
