package at.solmerel.advancedlootbags;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the stand-in server in a temporary folder with the plug-in loaded from target/classes,
 * as the server loads a plug-in jar, and joins the player Steve.
 */
abstract class StandInTestBase {
    /**
     * Each test gets a fresh folder, so bags and config written by one test never reach another.
     */
    @TempDir
    File folder;
    StandInServer standIn;
    Server server;
    AdvancedLootBags plugin;
    Player steve;

    @BeforeEach
    void start() throws Exception {
        standIn = new StandInServer(folder);
        server = standIn.getServer();
        plugin = (AdvancedLootBags) standIn.load(new File("target/classes"));
        run("join Steve");
        steve = server.getPlayer("Steve");
    }

    @AfterEach
    void stop() {
        // Skips tests that have already stopped the server, such as the one that checks stop
        // itself.
        if (plugin.isEnabled()) {
            standIn.stop();
        }
    }

    /** Runs a console line and returns what it printed. */
    List<String> run(String line) {
        // Only lines printed by this command are returned; the copy is not affected by later
        // output.
        int from = server.getOutput().size();
        standIn.run(line);
        return List.copyOf(server.getOutput().subList(from, server.getOutput().size()));
    }

    Path dataFile(String name) {
        return folder.toPath().resolve("plugins/AdvancedLootBags/" + name);
    }

    /** Writes lootbags/<id>.yml and reloads. */
    void writeBag(String id, String yaml) throws IOException {
        Files.writeString(dataFile("lootbags/" + id + ".yml"), yaml);
        run("lootbag reload");
    }

    /** Sets one line of config.yml and reloads. */
    void setConfig(String key, String value) throws IOException {
        Path config = dataFile("config.yml");
        // (?m) lets ^ and $ match at each line, so only the line for key is replaced; key is used
        // as a regex, and a missing key leaves the file unchanged.
        Files.writeString(config, Files.readString(config).replaceAll("(?m)^" + key + ":.*$", key + ": " + value));
        run("lootbag reload");
    }
}
