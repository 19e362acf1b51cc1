// Stand-in for Paper's org.bukkit.Sound, not the real server: only the sounds the example bags name.
package org.bukkit;

public enum Sound {
    ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_PLAYER_LEVELUP
}
