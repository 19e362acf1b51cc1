// Stand-in for Paper's org.bukkit.command.CommandSender, not the real server: as on Paper, every
// sender is an adventure Audience.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
    String getName();

    boolean hasPermission(String node);
}
