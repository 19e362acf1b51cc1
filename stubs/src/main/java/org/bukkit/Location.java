// Stand-in for Paper's org.bukkit.Location, not the real server: a point in a world.
package org.bukkit;

/**
 * Holds no yaw or pitch, unlike Bukkit's Location.
 */
public record Location(World world, double x, double y, double z) {
}
