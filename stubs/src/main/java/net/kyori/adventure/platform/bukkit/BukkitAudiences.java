// Stand-in for adventure-platform-bukkit's BukkitAudiences, not the real library: the served one
// reaches titles and action bars only through a real server's internals. Here, as on Paper, every
// player is an Audience already, so player(p) hands back the player itself.
package net.kyori.adventure.platform.bukkit;

import net.kyori.adventure.audience.Audience;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class BukkitAudiences {
    private boolean closed;

    private BukkitAudiences() {
    }

    public static BukkitAudiences create(JavaPlugin plugin) {
        return new BukkitAudiences();
    }

    public Audience player(Player player) {
        if (closed) {
            throw new IllegalStateException("Tried to access a closed audience provider");
        }
        return player;
    }

    public void close() {
        closed = true;
    }
}
