/*
 * Drives the /lootbag subcommands from the console or as Steve and checks the printed lines,
 * Steve's inventory and the plugin's getters. Covers default files and shutdown, give with stack
 * limits and drops, rejected input, sorted listing, permission-checked reload, validate with its
 * capped chat output, integration status, help, and tab completion.
 */
package at.solmerel.advancedlootbags;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.solmerel.advancedlootbags.utils.ItemUtils;

import java.nio.file.Files;
import java.util.List;

import net.kyori.adventure.platform.bukkit.BukkitAudiences;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class LootBagCommandTest extends StandInTestBase {

    @Test
    void startWritesDefaultsAndStopClosesTheAudience() {
        // Setup in StandInTestBase has already enabled the plugin, so the default config and bag
        // files are written before the test body runs.
        assertTrue(Files.exists(dataFile("config.yml")));
        for (String bag : List.of("DemoLootBag", "ActionBarExample", "EffectsExample")) {
            assertTrue(Files.exists(dataFile("lootbags/" + bag + ".yml")), bag);
        }
        assertEquals("<gold>[LootBag]</gold> ", plugin.getMessagePrefix());
        BukkitAudiences audiences = plugin.adventure();
        // After stop, the Adventure audience is closed, so using it throws IllegalStateException,
        // and the static instance is cleared.
        standIn.stop();
        assertThrows(IllegalStateException.class, () -> audiences.player(steve));
        assertNull(AdvancedLootBags.getInstance());
    }

    @Test
    void giveHandsOutTaggedBagsAndDropsWhatFindsNoSlot() {
        // Bags go into the first free slot, slot 0, and carry the bag id tag that ItemUtils reads
        // back.
        assertTrue(run("lootbag give Steve DemoLootBag 3").contains("[console] [LootBag] Gave 3x DemoLootBag to Steve."));
        ItemStack bag = steve.getInventory().getItem(0);
        assertEquals(3, bag.getAmount());
        assertEquals("DemoLootBag", ItemUtils.getBagIdFromItem(bag));
        assertTrue(ItemUtils.isLootBagItem(bag));

        run("lootbag give Steve ActionBarExample");
        assertEquals(1, steve.getInventory().getItem(1).getAmount());
        run("lootbag give Steve EffectsExample 500");
        // Only slot 2 is checked: it holds the maximum stack of 64, and whatever else the 500
        // produced is overwritten by the loop below.
        assertEquals(64, steve.getInventory().getItem(2).getAmount());

        // Overwrites slots 3 to 34 with stone. Slot 0 holds DemoLootBag, slot 1 holds
        // ActionBarExample and slot 2 holds a full stack, so of the 2 EffectsExample bags, 1 goes
        // to slot 35 and 1 is dropped.
        for (int slot = 3; slot < 35; slot++) {
            steve.getInventory().setItem(slot, new ItemStack(Material.STONE));
        }
        List<String> out = run("lootbag give Steve EffectsExample 2");
        assertEquals(64, steve.getInventory().getItem(2).getAmount());
        assertEquals(1, steve.getInventory().getItem(35).getAmount());
        assertTrue(out.contains("[Steve] drop: CHEST x1 \"Effects Bag\""));
        assertTrue(out.contains("[console] [LootBag] Gave 2x EffectsExample to Steve. Dropped: 1."));
        assertTrue(out.contains("[Steve] [LootBag] Some loot bags were dropped at your feet because your inventory is full."));
    }

    @Test
    void giveRefusesBadInput() throws Exception {
        assertTrue(run("lootbag give Nobody DemoLootBag").contains("[console] [LootBag] Player not found!"));
        assertTrue(run("lootbag give Steve NoSuchBag").contains("[console] [LootBag] Loot bag not found!"));
        // Zero and a non-number are both rejected with the same message.
        assertTrue(run("lootbag give Steve DemoLootBag 0").contains("[console] [LootBag] Amount must be a positive number."));
        assertTrue(run("lootbag give Steve DemoLootBag many").contains("[console] [LootBag] Amount must be a positive number."));
        // Steve has no give permission, so the command is refused even for himself.
        assertTrue(run("as Steve lootbag give Steve DemoLootBag").contains("[Steve] [LootBag] You do not have permission to give loot bags!"));

        // Material NOPE makes building the bag item fail, so the reason is shown and nothing
        // reaches the inventory.
        writeBag("Broken", "item:\n  material: NOPE\ncontents:\n  a:\n    command: say hi\n");
        List<String> out = run("lootbag give Steve Broken");
        assertTrue(out.contains("[console] [LootBag] Failed to build loot bag item."));
        assertTrue(out.contains("[console] [LootBag] Reason: Invalid material: NOPE"));
        assertNull(steve.getInventory().getItem(0));
    }

    @Test
    void listShowsSortedIdsOrNone() throws Exception {
        writeBag("aaa", "item:\n  material: PAPER\n");
        // "aaa" comes before "ActionBarExample", which shows the sort ignores case: 'a' equals
        // 'A', then 'a' is lower than 'c'. A case-sensitive sort would put the capital A first.
        assertTrue(run("lootbag list").contains("[console] [LootBag] Loaded loot bags: aaa, ActionBarExample, DemoLootBag, EffectsExample"));
        // Deleting every bag file and then reloading leaves nothing loaded.
        try (var files = Files.list(dataFile("lootbags"))) {
            for (var file : files.toList()) {
                Files.delete(file);
            }
        }
        run("lootbag reload");
        assertTrue(run("lootbag list").contains("[console] [LootBag] No loot bags are loaded."));
    }

    @Test
    void reloadRereadsSettingsAndBagsForPermittedSendersOnly() throws Exception {
        assertTrue(run("as Steve lootbag reload").contains("[Steve] [LootBag] You do not have permission to reload loot bags!"));
        // The new config changes the prefix, so the reply reads "[Bags] ". It also shows that
        // CANCEL is read back in lower case.
        Files.writeString(dataFile("config.yml"), "debug: true\nmessage-prefix: \"[Bags] \"\non-inventory-full: CANCEL\n"
                + "require-permission-to-open: true\nrequired-permission-node: bags.open\n");
        Files.writeString(dataFile("lootbags/Fresh.yml"), "item:\n  material: PAPER\n");
        // Granting simplelootbags.reload is enough to allow the reload.
        run("perm Steve simplelootbags.reload");
        assertTrue(run("as Steve lootbag reload").contains("[Steve] [Bags] Reloaded loot bags!"));
        assertTrue(plugin.isDebugEnabled());
        assertEquals("cancel", plugin.getOnInventoryFull());
        assertTrue(plugin.isRequirePermissionToOpen());
        assertEquals("bags.open", plugin.getRequiredPermissionNode());
        // The list prints one line, so get(0) holds every id.
        assertTrue(run("lootbag list").get(0).contains("Fresh"));
    }

    @Test
    void validateReportsEveryProblemAndCapsChatAtTwelve() throws Exception {
        assertTrue(run("lootbag validate").contains("[console] [LootBag] Validation passed. No config issues found."));
        // Bad yields 8 issues: missing item, 4 on reward #1, and 1 each on rewards #2, #3 and #4.
        // Empty adds 1. Zero adds 4 weight issues plus the all-weights issue, giving 14 in all.
        writeBag("Bad", """
                contents:
                  effects:
                    weight: 0
                    item: {material: PAPER}
                    sound: NOT_A_SOUND
                    message-type: popup
                    effects: {particle: NOT_A_PARTICLE}
                  nothing:
                    weight: 1
                  tags:
                    supremetags-tag: vip
                    supremetags-mode: command
                  stone:
                    item: {material: NOPE}
                """);
        writeBag("Empty", "item:\n  material: PAPER\n");
        writeBag("Zero", "item:\n  material: PAPER\ncontents:\n  a: {weight: 0, command: x}\n  b: {weight: -1, command: x}\n"
                + "  c: {weight: 0, command: x}\n  d: {weight: 0, command: x}\n");

        List<String> out = run("lootbag validate");
        assertTrue(out.contains("[console] [LootBag] Validation found 14 issue(s):"));
        // Chat stops at 12 lines and sums up the other 14 - 12 = 2 issues, while the console logs
        // all 14.
        assertEquals(12, out.stream().filter(line -> line.startsWith("[console] [LootBag] - ")).count());
        assertTrue(out.contains("[console] [LootBag] ...and 2 more. Check console for details."));
        List<String> logged = out.stream().filter(line -> line.startsWith("[WARNING] [AdvancedLootBags] [Validate] ")).toList();
        assertEquals(14, logged.size());
        for (String issue : List.of("Bag 'Bad': missing item section.",
                "Bag 'Bad': reward #1: weight must be greater than 0.",
                "Bag 'Bad': reward #1: unknown sound: NOT_A_SOUND",
                "Bag 'Bad': reward #1: message-type must be title or actionbar, not popup.",
                "Bag 'Bad': reward #1: unknown particle: NOT_A_PARTICLE",
                "Bag 'Bad': reward #2: missing item section, command, or SupremeTags reward.",
                "Bag 'Bad': reward #3: supremetags-mode is command but supremetags-command is missing.",
                "Bag 'Bad': reward #4: item is invalid: Invalid material: NOPE",
                "Bag 'Empty': has no rewards in contents.",
                "Bag 'Zero': reward #2: weight must be greater than 0.",
                "Bag 'Zero': all reward weights are 0 or negative.")) {
            assertTrue(logged.contains("[WARNING] [AdvancedLootBags] [Validate] " + issue), issue);
        }
    }

    @Test
    void integrationsListsEachPlugin() {
        // With none of these plugins enabled, each line must read "plugin: no" and end in "usable:
        // no"; the api column is left unchecked.
        List<String> out = run("lootbag integrations");
        for (String name : List.of("Nexo", "Oraxen", "ItemsAdder", "SupremeTags")) {
            assertTrue(out.stream().anyMatch(line -> line.startsWith("[console] [LootBag] " + name + " plugin: no api: ")
                    && line.endsWith("usable: no")), name);
        }
        assertTrue(run("as Steve lootbag integrations").contains("[Steve] [LootBag] You do not have permission to inspect integrations!"));
    }

    @Test
    void helpAndTabCompletion() {
        // Too few arguments prints 5 help lines instead of running give.
        List<String> help = run("lootbag give Steve");
        assertEquals(5, help.size());
        assertTrue(help.contains("[console] [LootBag] /lootbag give <player> <bag> [amount]"));
        // Subcommands are suggested in alphabetical order. Prefix matching ignores case ("RE"
        // matches reload, "st" matches Steve, "demo" matches DemoLootBag), amounts suggest 1 and
        // 16, and an argument after list gives an empty suggestion line.
        assertTrue(run("tab lootbag ").contains("tab: give, integrations, list, reload, validate"));
        assertTrue(run("tab lootbag RE").contains("tab: reload"));
        assertTrue(run("tab lootbag give st").contains("tab: Steve"));
        assertTrue(run("tab lootbag give Steve demo").contains("tab: DemoLootBag"));
        assertTrue(run("tab lootbag give Steve DemoLootBag 1").contains("tab: 1, 16"));
        assertEquals(List.of("tab: "), run("tab lootbag list x"));
    }
}
