/*
 * Handles the lootbag command and its tab completion. onCommand tests its branches in a fixed
 * order: reload, list, integrations, validate, then give with three or four arguments; anything
 * else prints the help lines. Each branch checks permissions first and also accepts the legacy
 * simplelootbags nodes, while list, integrations and validate further accept broader nodes such as
 * reload. Every reply goes through the plugin's prefixed MiniMessage sender. onCommand returns
 * true on every path, so Bukkit never prints its own usage text.
 */
package at.solmerel.advancedlootbags.command;

import at.solmerel.advancedlootbags.AdvancedLootBags;
import at.solmerel.advancedlootbags.model.LootBag;
import at.solmerel.advancedlootbags.utils.IntegrationDiagnostics;
import at.solmerel.advancedlootbags.utils.ItemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class LootBagCommand implements CommandExecutor, TabCompleter {
    private final AdvancedLootBags plugin;
    private static final String RELOAD_PERMISSION = "advancedlootbags.reload";
    private static final String LEGACY_RELOAD_PERMISSION = "simplelootbags.reload";
    private static final String GIVE_PERMISSION = "advancedlootbags.give";
    private static final String LEGACY_GIVE_PERMISSION = "simplelootbags.give";
    private static final String LIST_PERMISSION = "advancedlootbags.list";
    private static final String VALIDATE_PERMISSION = "advancedlootbags.validate";
    private static final String INTEGRATIONS_PERMISSION = "advancedlootbags.integrations";

    public LootBagCommand(AdvancedLootBags plugin) {
        this.plugin = plugin;
    }

    private void sendPrefixed(CommandSender sender, String message) {
        plugin.sendMiniMessage(sender, message);
    }

    /**
     * Returns true on the first node the sender holds, so the order of the arguments does not
     * matter. It returns false if none match, or if no nodes are passed.
     */
    private boolean hasAnyPermission(CommandSender sender, String... permissions) {
        for (String permission : permissions) {
            if (sender.hasPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            if (!hasAnyPermission(sender, RELOAD_PERMISSION, LEGACY_RELOAD_PERMISSION)) {
                sendPrefixed(sender, "<red>You do not have permission to reload loot bags!</red>");
                plugin.debug(sender.getName() + " tried to reload loot bags without permission.");
                return true;
            }
            plugin.reloadAllConfigs();
            plugin.info("Reloaded all loot bags via command by " + sender.getName());
            sendPrefixed(sender, "<green>Reloaded loot bags!</green>");
            return true;
        }

        if (args.length == 1 && args[0].equalsIgnoreCase("list")) {
            // Listing is open to holders of the list, give or reload nodes, legacy ones included,
            // since those users need the bag ids anyway.
            if (!hasAnyPermission(sender, LIST_PERMISSION, GIVE_PERMISSION, LEGACY_GIVE_PERMISSION, RELOAD_PERMISSION, LEGACY_RELOAD_PERMISSION)) {
                sendPrefixed(sender, "<red>You do not have permission to list loot bags!</red>");
                return true;
            }
            if (plugin.getLootBagManager().getAllLootBags().isEmpty()) {
                sendPrefixed(sender, "<yellow>No loot bags are loaded.</yellow>");
                return true;
            }

            // Ids are sorted ignoring case and joined with commas, so "Common", "epic" and "Rare"
            // print in that order.
            String ids = plugin.getLootBagManager().getAllLootBags().stream()
                    .map(bag -> bag.getId())
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .collect(Collectors.joining(", "));
            sendPrefixed(sender, "<green>Loaded loot bags:</green> <gray>" + ids + "</gray>");
            return true;
        }

        if (args.length == 1 && args[0].equalsIgnoreCase("integrations")) {
            if (!hasAnyPermission(sender, INTEGRATIONS_PERMISSION, RELOAD_PERMISSION, LEGACY_RELOAD_PERMISSION)) {
                sendPrefixed(sender, "<red>You do not have permission to inspect integrations!</red>");
                return true;
            }
            sendPrefixed(sender, "<gold>AdvancedLootBags integrations:</gold>");
            for (IntegrationDiagnostics.IntegrationStatus status : IntegrationDiagnostics.getStatuses()) {
                // Green means usable. Yellow means the plugin is enabled but not usable. Red means
                // the plugin is not enabled.
                String color = status.usable() ? "green" : status.pluginEnabled() ? "yellow" : "red";
                sendPrefixed(sender, "<" + color + ">" + status.pluginName() + "</" + color + "> "
                        + "<gray>plugin:</gray> " + yesNo(status.pluginEnabled()) + " "
                        + "<gray>api:</gray> " + yesNo(status.apiPresent()) + " "
                        + "<gray>usable:</gray> " + yesNo(status.usable()));
                // The missing API class is reported only for an enabled plugin, since for an
                // absent plugin the missing class is expected.
                if (status.pluginEnabled() && !status.apiPresent()) {
                    sendPrefixed(sender, "<yellow>- API class missing:</yellow> <gray>" + status.apiClass() + "</gray>");
                }
            }
            return true;
        }

        if (args.length == 1 && args[0].equalsIgnoreCase("validate")) {
            if (!hasAnyPermission(sender, VALIDATE_PERMISSION, RELOAD_PERMISSION, LEGACY_RELOAD_PERMISSION)) {
                sendPrefixed(sender, "<red>You do not have permission to validate loot bags!</red>");
                return true;
            }
            List<String> issues = plugin.getLootBagManager().validateLootBags();
            if (issues.isEmpty()) {
                sendPrefixed(sender, "<green>Validation passed. No config issues found.</green>");
                return true;
            }

            sendPrefixed(sender, "<red>Validation found " + issues.size() + " issue(s):</red>");
            // Chat output is capped at twelve issues. With fifteen issues, the sender sees twelve
            // lines and then "...and 3 more", while all fifteen are logged as warnings below.
            for (int i = 0; i < Math.min(issues.size(), 12); i++) {
                sendPrefixed(sender, "<yellow>-</yellow> <gray>" + issues.get(i) + "</gray>");
            }
            if (issues.size() > 12) {
                sendPrefixed(sender, "<gray>...and " + (issues.size() - 12) + " more. Check console for details.</gray>");
            }
            issues.forEach(issue -> plugin.getLogger().warning("[Validate] " + issue));
            return true;
        }

        // Give needs a player and a bag id plus an optional amount. Any other argument count, or a
        // first word other than give, falls through to the help text.
        if (args.length == 3 || args.length == 4) {
            if (args[0].equalsIgnoreCase("give")) {
                if (!hasAnyPermission(sender, GIVE_PERMISSION, LEGACY_GIVE_PERMISSION)) {
                    sendPrefixed(sender, "<red>You do not have permission to give loot bags!</red>");
                    plugin.debug(sender.getName() + " tried to give a loot bag without permission.");
                    return true;
                }
                // Bukkit looks up only online players, so a player who is offline gets "Player not
                // found".
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    sendPrefixed(sender, "<red>Player not found!</red>");
                    plugin.debug("Tried to give loot bag to nonexistent player: " + args[1]);
                    return true;
                }
                LootBag bag = plugin.getLootBagManager().getLootBag(args[2]);
                if (bag == null) {
                    sendPrefixed(sender, "<red>Loot bag not found!</red>");
                    plugin.debug("Tried to give non-existent loot bag: " + args[2]);
                    return true;
                }

                // The amount defaults to 1. parseAmount caps it at 64 and returns -1 for
                // non-numbers, so "100" becomes 64, while "0", "-3" and "abc" are rejected here.
                int amount = parseAmount(args.length == 4 ? args[3] : "1");
                if (amount <= 0) {
                    sendPrefixed(sender, "<red>Amount must be a positive number.</red>");
                    return true;
                }

                // The item is built once for the target player and then cloned per unit, so every
                // copy is identical.
                ItemStack bagItem = ItemUtils.parseItem(bag.getBagItemSection(), target, bag.getName(), true);
                if (bagItem == null || ItemUtils.isBrokenItem(bagItem)) {
                    // The reason is requested even when the item is null, and it is shown only
                    // when it is present and not blank.
                    String reason = ItemUtils.getBrokenReason(bagItem);
                    sendPrefixed(sender, "<red>Failed to build loot bag item.</red>");
                    if (reason != null && !reason.isBlank()) {
                        sendPrefixed(sender, "<yellow>Reason:</yellow> <red>" + reason + "</red>");
                    }
                    return true;
                }

                // The template is tagged before cloning, so every copy carries the bag id.
                ItemUtils.setBagIdTag(bagItem, bag.getId());
                int dropped = 0;
                int given = 0;
                // Each unit is placed on its own. When firstEmpty reports no empty slot, the copy
                // is dropped at the player's feet, even if a partial stack could still hold it.
                // With three units and a full inventory, all three are dropped and given stays 0.
                for (int i = 0; i < amount; i++) {
                    ItemStack copy = bagItem.clone();
                    if (target.getInventory().firstEmpty() == -1) {
                        target.getWorld().dropItemNaturally(target.getLocation(), copy);
                        dropped++;
                    } else {
                        target.getInventory().addItem(copy);
                        given++;
                    }
                }

                if (dropped > 0) {
                    sendPrefixed(target, "<yellow>Some loot bags were dropped at your feet because your inventory is full.</yellow>");
                }

                // The sender sees the requested amount and the dropped count, while the log splits
                // it into given and dropped.
                sendPrefixed(sender, "<green>Gave " + amount + "x " + bag.getId() + " to " + target.getName() + ".</green>"
                        + (dropped > 0 ? " <yellow>Dropped: " + dropped + ".</yellow>" : ""));
                plugin.info(sender.getName() + " gave " + given + "x loot bag '" + bag.getId() + "' to "
                        + target.getName() + (dropped > 0 ? " and dropped " + dropped + " due to full inventory." : "."));
                return true;
            }
        }
        sendHelp(sender, label);
        return true;
    }

    private String yesNo(boolean value) {
        return value ? "<green>yes</green>" : "<red>no</red>";
    }

    private int parseAmount(String raw) {
        try {
            // Only the upper end is capped; zero and negative numbers pass through and the caller
            // rejects them.
            return Math.min(64, Integer.parseInt(raw));
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    private void sendHelp(CommandSender sender, String label) {
        sendPrefixed(sender, "<yellow>/" + label + " give <player> <bag> [amount]</yellow>");
        sendPrefixed(sender, "<yellow>/" + label + " list</yellow>");
        sendPrefixed(sender, "<yellow>/" + label + " integrations</yellow>");
        sendPrefixed(sender, "<yellow>/" + label + " validate</yellow>");
        sendPrefixed(sender, "<yellow>/" + label + " reload</yellow>");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            // The typed prefix is lowercased to match the lowercase subcommand names, so "Re"
            // suggests reload.
            return List.of("give", "integrations", "list", "reload", "validate").stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase(Locale.ROOT)))
                    .collect(Collectors.toList());
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("give")) {
            return Bukkit.getOnlinePlayers().stream().map(Player::getName)
                    .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(args[1].toLowerCase(Locale.ROOT)))
                    .collect(Collectors.toList());
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("give")) {
            return plugin.getLootBagManager().getAllLootBags().stream()
                    .map(LootBag::getId)
                    .filter(id -> id.toLowerCase(Locale.ROOT).startsWith(args[2].toLowerCase(Locale.ROOT)))
                    .collect(Collectors.toList());
        }
        if (args.length == 4 && args[0].equalsIgnoreCase("give")) {
            // Amount suggestions are matched against the raw typed text, so "1" suggests both 1
            // and 16.
            return List.of("1", "8", "16", "32", "64").stream()
                    .filter(s -> s.startsWith(args[3]))
                    .collect(Collectors.toList());
        }
        // An empty list rather than null, so Bukkit shows no default player-name suggestions for
        // other positions.
        return new ArrayList<>();
    }
}
