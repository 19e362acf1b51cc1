/*
 * Grants a tag reward from the tags plugin to a player, reaching that plugin only through
 * reflection. giveReward checks its inputs and whether the plugin is enabled, then finds the tag
 * through the plugin's static tag API or its tag manager. The normalised mode decides what
 * follows: a console command carrying the tag's permission, or a voucher from the plugin's voucher
 * manager. Each failure returns false and stores a reason in the shared static lastError, which
 * callers read through getLastError after the call.
 */
package at.solmerel.advancedlootbags.utils;

import java.lang.reflect.Method;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Integration for SupremeTags tags.
 * The SupremeTags tag id is configured as supremetags-tag.
 * Default mode is voucher, which calls SupremeTags' own VoucherManager#giveVoucher.
 */
public final class SupremeTagsAdapter {
    /**
     * Volatile makes the latest write visible to other threads, but each giveReward call resets
     * it, so it only describes the most recent call from any thread.
     */
    private static volatile String lastError;

    private SupremeTagsAdapter() {
    }

    public static String getLastError() {
        return lastError;
    }

    /**
     * A reward counts as a tag reward when any of these alias keys resolves to a non-null value
     * through ItemUtils.firstString.
     */
    public static boolean isSupremeTagsReward(ConfigurationSection rewardSection) {
        return ItemUtils.firstString(rewardSection,
                "supremetags-tag", "supremetags-id",
                "supreme-tags-tag", "supreme-tags-id",
                "supreme-tag", "supreme-id",
                "supremetag", "supremetags") != null;
    }

    /**
     * Only voucher mode needs space, but null, blank and unknown modes also normalise to voucher,
     * so "cmd" gives false while "" gives true.
     */
    public static boolean requiresInventorySpace(String mode) {
        return normalizeMode(mode).equals("voucher");
    }

    public static boolean giveReward(Player player,
                                     String tagId,
                                     String mode,
                                     String customCommand) {
        // Cleared first so that a successful call never reports a message left over from an
        // earlier failure.
        lastError = null;
        if (player == null) {
            lastError = "Player is missing";
            return false;
        }

        if (tagId == null || tagId.isBlank()) {
            lastError = "SupremeTags tag id is empty";
            return false;
        }

        // Checked before any reflection, so a disabled plugin gives a clear message instead of a
        // class lookup error.
        if (!Bukkit.getPluginManager().isPluginEnabled("SupremeTags")) {
            lastError = "Plugin SupremeTags is not enabled";
            Bukkit.getLogger().warning("[AdvancedLootBags] " + lastError + " but a SupremeTags reward was configured: " + tagId);
            return false;
        }

        try {
            Object supremeTags = getSupremeTagsInstance();
            Object tag = findTag(supremeTags, tagId);
            if (tag == null) {
                lastError = "SupremeTags tag not found: " + tagId;
                Bukkit.getLogger().warning("[AdvancedLootBags] " + lastError);
                return false;
            }

            String normalizedMode = normalizeMode(mode);
            // With no custom command, permission mode uses a default permission-set console
            // command; dispatchCommand later fills in its placeholders.
            if ("permission".equals(normalizedMode)) {
                String permission = getTagPermission(tag, tagId);
                String command = customCommand;
                if (command == null || command.isBlank()) {
                    command = "lp user %player% permission set %permission% true";
                }
                dispatchCommand(player, command, tagId, permission);
                return true;
            }

            // Unlike permission mode, command mode has no default command, so an empty one fails
            // with lastError set.
            if ("command".equals(normalizedMode)) {
                if (customCommand == null || customCommand.isBlank()) {
                    lastError = "supremetags-mode is command but no supremetags-command was configured";
                    return false;
                }
                dispatchCommand(player, customCommand, tagId, getTagPermission(tag, tagId));
                return true;
            }

            // Voucher mode handles every other normalised mode. getMethod needs a public
            // giveVoucher(Player, String), and any reflection failure lands in the catch below.
            Object voucherManager = invokeNoArg(supremeTags, "getVoucherManager");
            if (voucherManager == null) {
                lastError = "SupremeTags VoucherManager is not available";
                return false;
            }

            Method giveVoucher = voucherManager.getClass().getMethod("giveVoucher", Player.class, String.class);
            giveVoucher.invoke(voucherManager, player, tagId);
            return true;
        } catch (Throwable throwable) {
            lastError = "SupremeTags error for '" + tagId + "': " + throwable.getClass().getSimpleName()
                    + (throwable.getMessage() == null ? "" : " - " + throwable.getMessage());
            Bukkit.getLogger().warning("[AdvancedLootBags] Could not give SupremeTags reward: " + tagId + " (" + throwable + ")");
            return false;
        }
    }

    private static Object getSupremeTagsInstance() throws Exception {
        Class<?> supremeTags = Class.forName("net.noscape.project.supremetags.SupremeTags");
        Method getInstance = supremeTags.getMethod("getInstance");
        return getInstance.invoke(null);
    }

    /**
     * Tries the static tag API first and falls back to the instance's tag manager when the API is
     * absent or returns null; the helpers return null instead of throwing.
     */
    private static Object findTag(Object supremeTags, String tagId) throws Exception {
        Object api = invokeStaticNoArg(supremeTags.getClass(), "getTagAPI");
        if (api != null) {
            Object tag = invokeString(api, "getTag", tagId);
            if (tag != null) {
                return tag;
            }
        }

        Object tagManager = invokeNoArg(supremeTags, "getTagManager");
        if (tagManager != null) {
            return invokeString(tagManager, "getTag", tagId);
        }

        return null;
    }

    /**
     * Uses the tag's own permission when it is a non-blank string; otherwise it derives one, so
     * tag "vip" gives "supremetags.tag.vip".
     */
    private static String getTagPermission(Object tag, String tagId) {
        Object permission = invokeNoArg(tag, "getPermission");
        if (permission instanceof String s && !s.isBlank()) {
            return s;
        }
        return "supremetags.tag." + tagId;
    }

    /**
     * Lowercased with the root locale and trimmed, so "PERM " becomes "permission" whatever the
     * system locale.
     */
    private static String normalizeMode(String mode) {
        if (mode == null || mode.isBlank()) {
            return "voucher";
        }

        return switch (mode.toLowerCase(Locale.ROOT).trim()) {
            case "permission", "perm", "permissions", "unlock" -> "permission";
            case "command", "cmd" -> "command";
            default -> "voucher";
        };
    }

    private static void dispatchCommand(Player player,
                                        String rawCommand,
                                        String tagId,
                                        String permission) {
        // External placeholders are resolved first, then %player%, %tag% and %permission%. A
        // leading slash is stripped because console dispatch takes the bare command, so "/say hi"
        // runs as "say hi".
        String command = TextUtils.withPlaceholders(player, rawCommand)
                .replace("%player%", player.getName())
                .replace("%tag%", tagId)
                .replace("%permission%", permission);
        if (command.startsWith("/")) {
            command = command.substring(1);
        }
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
    }

    /**
     * These reflection helpers swallow every failure and return null, so a missing method and a
     * null result look the same to callers.
     */
    private static Object invokeNoArg(Object target, String method) {
        if (target == null) {
            return null;
        }
        try {
            return target.getClass().getMethod(method).invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Object invokeStaticNoArg(Class<?> target, String method) {
        try {
            return target.getMethod(method).invoke(null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Object invokeString(Object target, String method, String value) {
        if (target == null) {
            return null;
        }
        try {
            return target.getClass().getMethod(method, String.class).invoke(target, value);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
