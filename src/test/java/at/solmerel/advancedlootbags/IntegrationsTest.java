/*
 * Runs the external item and reward integrations end to end: each test writes a plugin's YAML
 * under plugins/<Plugin>, enables that plugin from the console, writes bag files, then gives and
 * uses bags as Steve and checks the chat lines and inventory slots. The order matters, because the
 * YAML has to exist before "enable" and writeBag reloads the bags after each file.
 */
package at.solmerel.advancedlootbags;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class IntegrationsTest extends StandInTestBase {

    /**
     * Resolves under the server's plugins folder rather than the AdvancedLootBags data folder.
     * Parent folders are created first because a folder such as plugins/ItemsAdder does not exist
     * yet.
     */
    private void writePluginFile(String path, String yaml) throws IOException {
        Path file = folder.toPath().resolve("plugins/" + path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, yaml);
    }

    /**
     * The string form lets one assertion check type, amount and name together, for example
     * "EMERALD x1 \"Ruby Bag\""; an empty slot gives null.
     */
    private String slot(int slot) {
        ItemStack item = steve.getInventory().getItem(slot);
        return item == null ? null : item.toString();
    }

    @Test
    void externalItemsComeFromTheirPlugins() throws Exception {
        // All three plugins define the same ruby and differ only in its name, so the slot text
        // shows which plugin supplied the item.
        for (String plugin : List.of("Nexo", "Oraxen", "ItemsAdder")) {
            writePluginFile(plugin + "/items.yml", "ruby:\n  material: EMERALD\n  name: <red>" + plugin + " Ruby</red>\n");
            run("enable " + plugin);
            assertTrue(run("lootbag integrations").contains("[console] [LootBag] " + plugin + " plugin: yes api: yes usable: yes"));
        }
        // The bag item comes from Nexo and its reward from Oraxen, so a single use exercises two
        // different lookups.
        writeBag("Test", "name: Ruby Bag\nitem:\n  nexo-id: ruby\ncontents:\n  a: {item: {oraxen-id: ruby}}\n");
        writeBag("Adder", "item:\n  material: CHEST\ncontents:\n  a: {item: {itemsadder-id: ruby}}\n");
        run("lootbag give Steve Test");
        // The bag section's own name replaces the Nexo item's "<red>Nexo Ruby</red>" name.
        assertEquals("EMERALD x1 \"Ruby Bag\"", slot(0));
        run("use Steve");
        // Using the only bag empties slot 0, so the Oraxen reward lands there.
        assertEquals("EMERALD x1 \"Oraxen Ruby\"", slot(0));
        // Clearing the slot lets the Adder bag land in slot 0 as well.
        steve.getInventory().setItem(0, null);
        run("lootbag give Steve Adder");
        run("use Steve");
        assertEquals("EMERALD x1 \"ItemsAdder Ruby\"", slot(0));
    }

    @Test
    void failedLookupsUseTheFallbackOrAReasonedBrokenItem() throws Exception {
        // Nexo and Oraxen are never enabled in this test, so the bag item is built from its
        // fallback section and the Oraxen reward lookup fails.
        writeBag("Test", "item:\n  nexo-id: ruby\n  fallback: {material: PAPER, name: Plain Bag}\n"
                + "contents:\n  a: {item: {oraxen-id: ruby}}\n");
        run("lootbag give Steve Test");
        assertEquals("PAPER x1 \"Plain Bag\"", slot(0));
        List<String> out = run("use Steve");
        assertTrue(out.contains("[Steve] [LootBag] Reason: Plugin Oraxen is not enabled"));
        // An amount of 1 shows that the bag survived the failed reward.
        assertEquals(1, steve.getInventory().getItem(0).getAmount());

        writePluginFile("ItemsAdder/items.yml", "ruby:\n  material: EMERALD\n");
        run("enable ItemsAdder");
        // Sapphire is missing from items.yml, so building the bag item already fails, and give
        // prints the reason recorded by ItemsAdderItemAdapter.
        writeBag("Unknown", "item:\n  itemsadder-id: sapphire\ncontents:\n  a: {command: x}\n");
        assertTrue(run("lootbag give Steve Unknown").contains("[console] [LootBag] Reason: ItemsAdder item not found: sapphire"));
        // Validate reports the same Oraxen reason for bag Test's reward, prefixed with the bag id
        // and the reward number.
        assertTrue(run("lootbag validate").contains("[WARNING] [AdvancedLootBags] [Validate] Bag 'Test': reward #1: item is invalid: Plugin Oraxen is not enabled"));
    }

    @Test
    void supremeTagsRewardsGiveVouchersOrRunCommands() throws Exception {
        writePluginFile("SupremeTags/tags.yml", "vip:\n  permission: tags.vip\n");
        run("enable SupremeTags");
        writeBag("Voucher", "item:\n  material: CHEST\ncontents:\n  a: {supremetags-tag: vip}\n");
        writeBag("Perm", "item:\n  material: PAPER\ncontents:\n  a: {supremetags-tag: vip, supremetags-mode: permission}\n");
        writeBag("Cmd", "item:\n  material: STONE\ncontents:\n"
                + "  a: {supremetags-tag: vip, supremetags-mode: cmd, supremetags-command: /tag %player% %tag% %permission%}\n");
        run("lootbag give Steve Voucher");
        run("use Steve");
        assertEquals("NAME_TAG x1 \"Tag Voucher: vip\"", slot(0));
        steve.getInventory().setItem(0, null);
        run("lootbag give Steve Perm");
        assertTrue(run("use Steve").contains("[CONSOLE] command: lp user Steve permission set tags.vip true"));
        run("lootbag give Steve Cmd");
        assertTrue(run("use Steve").contains("[CONSOLE] command: tag Steve vip tags.vip"));
        // The command-mode reward gives no item and uses up the only bag, so slot 0 ends up empty.
        assertNull(slot(0));
    }

    @Test
    void failedSupremeTagsRewardsRefundTheBagWithTheReason() throws Exception {
        // Giving two bags makes a refund visible, because the count stays at 2 after each failed
        // use.
        writeBag("Test", "item:\n  material: CHEST\ncontents:\n  a: {supremetags-tag: vip}\n");
        writeBag("Cmd", "item:\n  material: PAPER\ncontents:\n  a: {supremetags-tag: vip, supremetags-mode: command}\n");
        run("lootbag give Steve Test 2");
        assertTrue(run("use Steve").contains("[Steve] [LootBag] Reason: Plugin SupremeTags is not enabled"));
        assertEquals(2, steve.getInventory().getItem(0).getAmount());

        writePluginFile("SupremeTags/tags.yml", "other:\n  permission: tags.other\n");
        run("enable SupremeTags");
        List<String> out = run("use Steve");
        assertTrue(out.contains("[Steve] [LootBag] This SupremeTags reward could not be given, so the bag was refunded."));
        assertTrue(out.contains("[Steve] [LootBag] Reason: SupremeTags tag not found: vip"));
        assertEquals(2, steve.getInventory().getItem(0).getAmount());

        // Slots 1 to 35 are filled while slot 0 keeps the bags, so the expected reply is the
        // full-inventory message and the bags stay.
        for (int slot = 1; slot < 36; slot++) {
            steve.getInventory().setItem(slot, new ItemStack(Material.STONE));
        }
        assertTrue(run("use Steve").contains("[Steve] [LootBag] Your inventory is full! The bag was not consumed."));

        writePluginFile("SupremeTags/tags.yml", "vip:\n  permission: tags.vip\n");
        // Removes the leftover Test bags so the Cmd bag is given into slot 0.
        steve.getInventory().setItem(0, null);
        run("lootbag give Steve Cmd");
        assertTrue(run("use Steve").contains("[Steve] [LootBag] Reason: supremetags-mode is command but no supremetags-command was configured"));
        // Only the first 8 characters, "PAPER x1", are compared, because the item string may carry
        // more text after them.
        assertEquals("PAPER x1", slot(0).substring(0, 8));
    }

    @Test
    void placeholdersAreFilledOnlyWithPlaceholderApiEnabled() throws Exception {
        // Two bags are given so that one use can happen before PlaceholderAPI is enabled and one
        // after; before enabling, %player_name% is passed through unchanged.
        writeBag("Test", "item:\n  material: CHEST\ncontents:\n  a: {command: say %player_name%, title: Hi %player_name%}\n");
        run("lootbag give Steve Test 2");
        assertTrue(run("use Steve").containsAll(List.of("[CONSOLE] command: say %player_name%", "[Steve] title: Hi %player_name%")));
        run("enable PlaceholderAPI");
        assertTrue(run("use Steve").containsAll(List.of("[CONSOLE] command: say Steve", "[Steve] title: Hi Steve")));
    }
}
