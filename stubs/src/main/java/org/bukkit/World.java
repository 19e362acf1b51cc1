// Stand-in for Paper's org.bukkit.World, not the real server: drops are printed, naming the player
// who stands where the item falls.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class World {
    private final Server server;

    public World(Server server) {
        this.server = server;
    }

    /**
     * Returns nothing here, where Bukkit returns the dropped Item.
     */
    public void dropItemNaturally(Location location, ItemStack item) {
        String at = server.getOnlinePlayers().stream()
                .filter(player -> player.getLocation().equals(location))
                .map(Player::getName)
                .findFirst()
                .orElse(location.x() + "," + location.y() + "," + location.z());
        server.print("[" + at + "] drop: " + item);
    }
}
