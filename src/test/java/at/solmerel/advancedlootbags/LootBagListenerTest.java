/*
 * Opens bags as Steve through the "use" console line or through PlayerInteractEvents sent
 * directly, and checks which reward is chosen, how many bags are taken, and which effects, drops
 * and messages appear. It also covers the open permission, LootBagOpenEvent cancelling, and bag
 * items built without give or under the older simplelootbags keys. Bags are given into slot 0, so
 * rewards land in slot 1 or later.
 */
package at.solmerel.advancedlootbags;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.solmerel.advancedlootbags.event.LootBagOpenEvent;
import at.solmerel.advancedlootbags.utils.ItemUtils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class LootBagListenerTest extends StandInTestBase {
    /**
     * The shared bag item section; each test appends its own contents.
     */
    private static final String BAG_ITEM = "item:\n  material: CHEST\n  name: Test Bag\n";

    private void giveBag(String id, int amount) {
        run("lootbag give Steve " + id + " " + amount);
    }

    private ItemStack slot(int slot) {
        return steve.getInventory().getItem(slot);
    }

    /**
     * Leaves slot 0 for the bag in hand and fills the other 35 main slots, so a reward finds no
     * room.
     */
    private void fillInventoryAfterHand() {
        for (int slot = 1; slot < 36; slot++) {
            steve.getInventory().setItem(slot, new ItemStack(Material.STONE));
        }
    }

    @Test
    void openGivesTheRewardAndTakesOneBag() throws Exception {
        // The weight-0 bread is never chosen, so each use gives 2 diamonds: the first use leaves 1
        // bag, and the second empties slot 0 and brings the diamonds to 4.
        writeBag("Test", BAG_ITEM + "contents:\n  never: {weight: 0, item: {material: BREAD}}\n"
                + "  diamond: {weight: 1, item: {material: DIAMOND, amount: 2}}\n");
        giveBag("Test", 2);
        run("use Steve");
        assertEquals(1, slot(0).getAmount());
        assertEquals(Material.DIAMOND, slot(1).getType());
        assertEquals(2, slot(1).getAmount());
        run("use Steve");
        assertNull(slot(0));
        assertEquals(4, slot(1).getAmount());
    }

    @Test
    void noPositiveWeightGivesNothingAndKeepsTheBag() throws Exception {
        // Weights 0 and -3 leave no positive weight to draw from, so nothing is given and the bag
        // is kept.
        writeBag("Test", BAG_ITEM + "contents:\n  a: {weight: 0, item: {material: BREAD}}\n  b: {weight: -3, item: {material: BREAD}}\n");
        giveBag("Test", 1);
        assertTrue(run("use Steve").contains("[Steve] [LootBag] Sorry, no valid reward could be found."));
        assertEquals(1, slot(0).getAmount());
    }

    @Test
    void commandRewardRunsOnTheConsole() throws Exception {
        // The leading slash is stripped and %player% becomes Steve, and the only bag is used up.
        writeBag("Test", BAG_ITEM + "contents:\n  cmd:\n    command: \"/give %player% diamond\"\n");
        giveBag("Test", 1);
        assertTrue(run("use Steve").contains("[CONSOLE] command: give Steve diamond"));
        assertNull(slot(0));
    }

    @Test
    void effectsFollowTheDeliveredReward() throws Exception {
        // The lower-case sound name still matches ENTITY_PLAYER_LEVELUP, the title's tags are
        // dropped from the shown text, and with no count the particle uses the default of 20. The
        // Bar bag sends an action bar instead of a title and sets count 3.
        writeBag("Test", BAG_ITEM + "contents:\n  a:\n    item: {material: APPLE}\n    sound: entity_player_levelup\n"
                + "    title: <red>Apples</red>\n    effects: {particle: HEART}\n");
        writeBag("Bar", "item:\n  material: CHEST\ncontents:\n  a:\n    command: say x\n    title: Gold\n"
                + "    message-type: actionbar\n    effects: {particle: HEART, count: 3}\n");
        giveBag("Bar", 1);
        List<String> out = run("use Steve");
        assertTrue(out.containsAll(List.of("[Steve] actionbar: Gold", "[Steve] particle: HEART x3")));
        giveBag("Test", 1);
        out = run("use Steve");
        assertTrue(out.containsAll(List.of("[Steve] sound: ENTITY_PLAYER_LEVELUP", "[Steve] title: Apples", "[Steve] particle: HEART x20")));
    }

    @Test
    void fullInventoryDropsTheRewardOrKeepsTheBagInCancelMode() throws Exception {
        writeBag("Test", BAG_ITEM + "contents:\n  a: {item: {material: DIAMOND}}\n");
        giveBag("Test", 2);
        fillInventoryAfterHand();
        List<String> out = run("use Steve");
        assertTrue(out.contains("[Steve] drop: DIAMOND x1"));
        assertTrue(out.contains("[Steve] [LootBag] Your inventory is full! The reward was dropped at your feet."));
        assertEquals(1, slot(0).getAmount());

        setConfig("on-inventory-full", "cancel");
        assertTrue(run("use Steve").contains("[Steve] [LootBag] Your inventory is full! The bag was not consumed."));
        assertEquals(1, slot(0).getAmount());
    }

    @Test
    void brokenRewardKeepsTheBag() throws Exception {
        // An invalid reward material keeps the bag and shows the reason under the broken-reward
        // message.
        writeBag("Test", BAG_ITEM + "contents:\n  a: {item: {material: NOPE}}\n");
        giveBag("Test", 1);
        List<String> out = run("use Steve");
        assertTrue(out.contains("[Steve] [LootBag] This loot bag reward is broken."));
        assertTrue(out.contains("[Steve] [LootBag] Reason: Invalid material: NOPE"));
        assertEquals(1, slot(0).getAmount());
    }

    @Test
    void permissionGateUsesTheConfiguredOrLegacyNode() throws Exception {
        writeBag("Test", BAG_ITEM + "contents:\n  a: {command: say x}\n");
        setConfig("require-permission-to-open", "true");
        giveBag("Test", 3);
        assertTrue(run("use Steve").contains("[Steve] [LootBag] You do not have permission to open loot bags!"));
        assertEquals(3, slot(0).getAmount());
        run("perm Steve advancedlootbags.open");
        run("use Steve");
        assertEquals(2, slot(0).getAmount());
        setConfig("required-permission-node", "vip.open");
        run("use Steve");
        assertEquals(2, slot(0).getAmount());
        run("perm Steve simplelootbags.open");
        run("use Steve");
        assertEquals(1, slot(0).getAmount());
    }

    @Test
    void openEventComesBeforeTheBagIsTakenAndCancellingKeepsIt() throws Exception {
        writeBag("Test", BAG_ITEM + "contents:\n  a: {item: {material: DIAMOND}}\n");
        // Records the hand amount at event time; both entries being 2 shows the event fires before
        // a bag is removed.
        List<Integer> amountsSeen = new ArrayList<>();
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onOpen(LootBagOpenEvent event) {
                amountsSeen.add(event.getPlayer().getInventory().getItemInMainHand().getAmount());
                // Only the first event for Test is cancelled, so the first use gives nothing and
                // the second proceeds.
                event.setCancelled(event.getLootBag().getId().equals("Test") && amountsSeen.size() == 1);
            }
        }, plugin);
        giveBag("Test", 2);
        run("use Steve");
        assertEquals(2, slot(0).getAmount());
        assertNull(slot(1));
        run("use Steve");
        assertEquals(List.of(2, 2), amountsSeen);
        assertEquals(1, slot(0).getAmount());
        assertEquals(Material.DIAMOND, slot(1).getType());
    }

    @Test
    void onlyMainHandRightClicksOpen() throws Exception {
        giveBag("DemoLootBag", 2);
        ItemStack hand = slot(0);
        server.getPluginManager().callEvent(new PlayerInteractEvent(steve, Action.LEFT_CLICK_AIR, hand, EquipmentSlot.HAND));
        server.getPluginManager().callEvent(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_AIR, hand, EquipmentSlot.OFF_HAND));
        assertEquals(2, hand.getAmount());
        server.getPluginManager().callEvent(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_BLOCK, hand, EquipmentSlot.HAND));
        assertEquals(1, hand.getAmount());
        server.getPluginManager().callEvent(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_AIR, hand, EquipmentSlot.HAND));
        assertEquals(0, hand.getAmount());
    }

    @Test
    void untaggedAndLegacyBagsAreMatched() throws Exception {
        writeBag("Test", BAG_ITEM + "contents:\n  a: {item: {material: DIAMOND}}\n");
        // The bag item is built straight from the bag section with ItemUtils.parseItem instead of
        // give, and it still opens as bag Test.
        ItemStack untagged = ItemUtils.parseItem(plugin.getLootBagManager().getLootBag("Test").getBagItemSection(), steve, "Test", true);
        untagged.setAmount(2);
        steve.getInventory().setItemInMainHand(untagged);
        run("use Steve");
        assertEquals(1, untagged.getAmount());
        assertEquals(Material.DIAMOND, slot(1).getType());

        // Only the simplelootbags keys are set, with the lower-case id "test", yet bag Test opens;
        // the last bag is used up and the diamonds in slot 1 reach 2.
        ItemStack legacy = new ItemStack(Material.PAPER);
        ItemMeta meta = legacy.getItemMeta();
        meta.getPersistentDataContainer().set(NamespacedKey.fromString("simplelootbags:simplelootbags_lootbag"), PersistentDataType.BYTE, (byte) 1);
        meta.getPersistentDataContainer().set(NamespacedKey.fromString("simplelootbags:simplelootbags_id"), PersistentDataType.STRING, "test");
        legacy.setItemMeta(meta);
        steve.getInventory().setItemInMainHand(legacy);
        run("use Steve");
        assertNull(slot(0));
        assertEquals(2, slot(1).getAmount());
    }
}
