// Stand-in for Paper's org.bukkit.entity.Player, not the real server: a player with a 36-slot
// inventory, op status and granted permission nodes. What the player is shown, heard and sent is
// printed, naming the player.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {
    private final Server server;
    private final String name;
    private final Location location;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Set<String> permissions = new HashSet<>();
    private boolean op;

    public Player(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.location = location;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String node) {
        // Op grants every node here. On Bukkit an op can still be denied a node that is set false
        // or registered with a non-op default.
        return op || permissions.contains(node);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** Stand-in for a permissions plug-in granting the node. */
    public void addPermission(String node) {
        permissions.add(node);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public World getWorld() {
        return location.world();
    }

    public Location getLocation() {
        return location;
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        // The location, volume and pitch are ignored; the sound is only printed.
        print("sound: " + sound);
    }

    public void spawnParticle(Particle particle, Location at, int count) {
        print("particle: " + particle + " x" + count);
    }

    @Override
    public void sendMessage(Component message) {
        print(Server.plain(message));
    }

    @Override
    public void showTitle(Title title) {
        print("title: " + Server.plain(title.title()));
    }

    @Override
    public void sendActionBar(Component message) {
        print("actionbar: " + Server.plain(message));
    }

    private void print(String line) {
        server.print("[" + name + "] " + line);
    }
}
