package at.solmerel.advancedlootbags.listener;

import at.solmerel.advancedlootbags.AdvancedLootBags;
import at.solmerel.advancedlootbags.event.LootBagOpenEvent;
import at.solmerel.advancedlootbags.model.LootBag;
import at.solmerel.advancedlootbags.model.LootEntry;
import at.solmerel.advancedlootbags.utils.ItemUtils;
import at.solmerel.advancedlootbags.utils.RewardEffects;
import at.solmerel.advancedlootbags.utils.SupremeTagsAdapter;
import at.solmerel.advancedlootbags.utils.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Turns a main-hand right-click on a loot bag item into one weighted reward, taking the bag only
 * after every check that could refuse the reward has passed.
 */
public class LootBagListener implements Listener {

    private final AdvancedLootBags plugin;

    public LootBagListener(AdvancedLootBags plugin) {
        this.plugin = plugin;
    }

    // Not ignoreCancelled: a click into the air arrives already cancelled.
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Any failure is logged and reported to the player instead of escaping into the server's
        // event dispatch.
        try {
            handlePlayerInteract(event);
        } catch (Throwable t) {
            plugin.getLogger().severe("Unexpected error while opening loot bag: " + t.getMessage());
            t.printStackTrace();
            plugin.sendMiniMessage(
                    event.getPlayer(),
                    "<red>Something went wrong while opening this loot bag. Check console for details.</red>"
            );
        }
    }

    private void handlePlayerInteract(PlayerInteractEvent event) {
        // Interact fires once per hand; without this filter a single click could open two bags.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Player player = event.getPlayer();
        ItemStack hand = event.getItem();
        if (hand == null || !ItemUtils.isLootBagItem(hand)) return;

        // Primary match: bag-id tag stored on the item.
        String taggedBagId = ItemUtils.getBagIdFromItem(hand);
        LootBag bag;
        if (taggedBagId != null) {
            // A tagged item whose id no longer matches a loaded bag gets null here and is ignored,
            // not matched against the fallback.
            bag = plugin.getLootBagManager().getLootBag(taggedBagId);
        } else {
            // Fallback: compare the untagged item against each bag's configured item.
            bag = plugin.getLootBagManager().getAllLootBags().stream()
                    .filter(b -> {
                        // Runs once per bag on every untagged click; with overlapping bag items,
                        // the first match in map iteration order wins. The reference carries the
                        // loot bag flag, as the hand item does, since isSimilar compares it too.
                        ItemStack reference = ItemUtils.parseItem(b.getBagItemSection(), player, b.getName(), true);
                        return reference != null && !ItemUtils.isBrokenItem(reference) && hand.isSimilar(reference);
                    })
                    .findFirst()
                    .orElse(null);
        }

        if (bag == null) return;

        // Cancels the vanilla use of the item, so the bag is not placed or eaten, even when the
        // open is refused below.
        event.setCancelled(true);

        // Permission gate
        if (plugin.isRequirePermissionToOpen()
                && !player.hasPermission(plugin.getRequiredPermissionNode())
                && !player.hasPermission("simplelootbags.open")) {
            plugin.sendMiniMessage(player, "<red>You do not have permission to open loot bags!</red>");
            return;
        }

        // Pick reward based on weight
        LootEntry reward = pickWeighted(bag.getEntries());
        if (reward == null) {
            plugin.sendMiniMessage(player, "<red>Sorry, no valid reward could be found.</red>");
            return;
        }

        boolean hasCommand = reward.hasCommandReward();
        boolean hasSupremeTags = reward.hasSupremeTagsReward();
        // firstEmpty only finds a free slot; a full inventory can still stack the reward, and
        // leftovers are dropped further down.
        boolean invFull = player.getInventory().firstEmpty() == -1;
        boolean cancelOnFull = "cancel".equalsIgnoreCase(plugin.getOnInventoryFull());
        // Command rewards never need space, and SupremeTags rewards need it only when their mode
        // says so.
        boolean needsInventorySpace = !hasCommand
                && (!hasSupremeTags || SupremeTagsAdapter.requiresInventorySpace(reward.getSupremeTagsMode()));

        // If the inventory is full, the reward needs inventory space and the reward cannot
        // simply be dropped (cancel mode or SupremeTags), do NOT consume the bag item.
        if (needsInventorySpace && invFull && (cancelOnFull || hasSupremeTags)) {
            plugin.sendMiniMessage(player,
                    "<red>Your inventory is full! The bag was not consumed.</red>");
            return;
        }

        // For item rewards, build the reward item now.
        // Broken items are refused before the bag is consumed.
        ItemStack rewardItem = null;
        // Parsing before consumption means a broken reward costs the player nothing.
        if (!hasCommand && !hasSupremeTags) {
            rewardItem = ItemUtils.parseItem(reward.getItemSection(), player, null, false);
            if (rewardItem == null || ItemUtils.isBrokenItem(rewardItem)) {
                String reason = ItemUtils.getBrokenReason(rewardItem);
                plugin.sendMiniMessage(player, "<red>This loot bag reward is broken.</red>");
                if (reason != null && !reason.isBlank()) {
                    plugin.sendMiniMessage(player, "<yellow>Reason:</yellow> <red>" + reason + "</red>");
                }
                return;
            }
        }

        // Fire a cancellable API event before the bag is consumed. Other plugins
        // can use this to veto specific rewards.
        LootBagOpenEvent openEvent = new LootBagOpenEvent(player, bag, reward);
        Bukkit.getPluginManager().callEvent(openEvent);
        if (openEvent.isCancelled()) {
            return;
        }

        // Consume exactly one from main hand
        consumeOneInMainHand(player, hand);

        // Execute the reward. The bag is refunded if a SupremeTags give fails. Visual cues
        // are triggered only after the reward has been delivered, so a failed
        // SupremeTags transaction never looks successful just because it was refunded.
        if (hasCommand) {
            String cmd = TextUtils.withPlaceholders(player, reward.getCommand())
                    .replace("%player%", player.getName());
            // dispatchCommand expects no leading slash, so "/give %player% x" runs as "give Steve
            // x".
            if (cmd.startsWith("/")) cmd = cmd.substring(1);
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
            plugin.debug("Executed command for loot bag reward: " + cmd);
            RewardEffects.play(plugin, player, bag, reward);
            return;
        }

        if (hasSupremeTags) {
            boolean success = SupremeTagsAdapter.giveReward(
                    player,
                    reward.getSupremeTagsTag(),
                    reward.getSupremeTagsMode(),
                    reward.getSupremeTagsCommand()
            );
            if (!success) {
                // The refund is rebuilt from config and tagged with the bag id so it matches again
                // by tag; a refund that does not fit is dropped.
                ItemStack refund = ItemUtils.parseItem(bag.getBagItemSection(), player, bag.getName(), true);
                ItemUtils.setBagIdTag(refund, bag.getId());
                for (ItemStack leftover : player.getInventory().addItem(refund).values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), leftover);
                }
                String reason = SupremeTagsAdapter.getLastError();
                plugin.sendMiniMessage(player,
                        "<red>This SupremeTags reward could not be given, so the bag was refunded.</red>");
                if (reason != null && !reason.isBlank()) {
                    plugin.sendMiniMessage(player, "<yellow>Reason:</yellow> <red>" + reason + "</red>");
                }
                return;
            }

            RewardEffects.play(plugin, player, bag, reward);
            return;
        }

        if (invFull) {
            player.getWorld().dropItemNaturally(player.getLocation(), rewardItem);
            plugin.sendMiniMessage(player,
                    "<yellow>Your inventory is full! The reward was dropped at your feet.</yellow>");
            RewardEffects.play(plugin, player, bag, reward);
            return;
        }

        // addItem returns the amounts that did not fit, keyed by argument index; these are dropped
        // so nothing is lost.
        HashMap<Integer, ItemStack> remaining = player.getInventory().addItem(rewardItem);
        for (ItemStack leftover : remaining.values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), leftover);
        }
        RewardEffects.play(plugin, player, bag, reward);
    }

    private void consumeOneInMainHand(Player p, ItemStack hand) {
        // Operates on the event's item stack; when the count reaches zero the slot is cleared
        // outright.
        hand.setAmount(hand.getAmount() - 1);
        if (hand.getAmount() <= 0) {
            p.getInventory().setItemInMainHand(null);
        }
    }

    private LootEntry pickWeighted(List<LootEntry> entries) {
        if (entries == null || entries.isEmpty()) return null;

        // Entries with weight 0 or less are skipped, both here and in the walk below, so they can
        // never be picked.
        int totalWeight = entries.stream()
                .mapToInt(LootEntry::getWeight)
                .filter(w -> w > 0)
                .sum();

        if (totalWeight <= 0) return null;

        // Example: weights 3, 0, 1 give a total of 4 and rand in 0..3; 0-2 picks the first entry
        // and 3 picks the third.
        int rand = ThreadLocalRandom.current().nextInt(totalWeight);
        int current = 0;
        for (LootEntry entry : entries) {
            if (entry.getWeight() <= 0) continue;
            current += entry.getWeight();
            if (rand < current) return entry;
        }
        // Reached only for an empty or all-non-positive list, since rand is always below the final
        // running sum.
        return null;
    }
}
