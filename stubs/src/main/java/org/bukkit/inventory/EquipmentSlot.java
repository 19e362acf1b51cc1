// Stand-in for Paper's org.bukkit.inventory.EquipmentSlot, not the real server: the two hands.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND
}
