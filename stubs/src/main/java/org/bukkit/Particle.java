// Stand-in for Paper's org.bukkit.Particle, not the real server: only the particles the example
// bags name.
package org.bukkit;

public enum Particle {
    HAPPY_VILLAGER, HEART
}
