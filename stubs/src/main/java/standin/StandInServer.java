// The stand-in server program, not Paper and not Minecraft: run in a server folder, it loads each
// plug-in jar given, enables it, then reads console lines until "stop" or the end of input, and
// disables the plug-ins. Tests start it the same way in a temporary folder.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandInServer {
    private static final String LINES = "Console lines: join <player>, op <player>, perm <player> <node>, "
            + "as <player> <command line>, use <player>, inv <player>, tab <command line>, "
            + "enable <Nexo|Oraxen|ItemsAdder|SupremeTags|PlaceholderAPI>, stop; "
            + "any other line runs as a console command.";
    /** How many words each console line needs, its own name included. */
    private static final Map<String, Integer> WORDS_NEEDED = Map.of(
            "join", 2, "enable", 2, "op", 2, "use", 2, "inv", 2, "perm", 3, "as", 3);
    private final Server server;

    public StandInServer(File folder) {
        server = new Server(folder);
        Bukkit.setServer(server);
    }

    public static void main(String[] args) throws Exception {
        StandInServer standIn = new StandInServer(new File("").getAbsoluteFile());
        for (String jar : args) {
            standIn.load(new File(jar));
        }
        standIn.server.print("Done. " + LINES);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = console.readLine(); line != null && !line.trim().equals("stop"); line = console.readLine()) {
            standIn.run(line);
        }
        standIn.stop();
    }

    public Server getServer() {
        return server;
    }

    /** Loads a plug-in jar or class folder and enables it. */
    public JavaPlugin load(File file) throws Exception {
        JavaPlugin plugin = server.getPluginManager().loadPlugin(file);
        server.getPluginManager().enablePlugin(plugin);
        return plugin;
    }

    public void stop() {
        server.getPluginManager().disablePlugins();
        server.print("Server stopped.");
    }

    /** Runs one console line. */
    public void run(String line) {
        String[] words = line.trim().split(" +", 3);
        if (words.length < WORDS_NEEDED.getOrDefault(words[0], 1)) {
            server.print(LINES);
            return;
        }
        switch (words[0]) {
            case "" -> {
            }
            case "join" -> server.join(words[1]);
            case "enable" -> server.getPluginManager().enablePlugin(words[1]);
            case "tab" -> server.print("tab: " + String.join(", ",
                    server.tabComplete(server.getConsoleSender(), line.stripLeading().substring(3).replaceFirst("^ ", ""))));
            case "op", "perm", "as", "use", "inv" -> {
                Player player = server.getPlayer(words[1]);
                if (player == null) {
                    server.print("No player named " + words[1] + " is online.");
                } else {
                    runAs(player, words);
                }
            }
            default -> server.dispatchCommand(server.getConsoleSender(), line.trim());
        }
    }

    private void runAs(Player player, String[] words) {
        switch (words[0]) {
            case "op" -> {
                player.setOp(true);
                server.print("Made " + player.getName() + " a server operator");
            }
            case "perm" -> {
                player.addPermission(words[2]);
                server.print("Granted " + words[2] + " to " + player.getName());
            }
            case "as" -> server.dispatchCommand(player, words[2]);
            case "use" -> server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR,
                    player.getInventory().getItemInMainHand(), EquipmentSlot.HAND));
            default -> {
                boolean empty = true;
                for (int slot = 0; slot < PlayerInventory.SIZE; slot++) {
                    ItemStack item = player.getInventory().getItem(slot);
                    if (item != null) {
                        server.print("[" + player.getName() + "] slot " + slot + ": " + item);
                        empty = false;
                    }
                }
                if (empty) {
                    server.print("[" + player.getName() + "] inventory is empty");
                }
            }
        }
    }
}
