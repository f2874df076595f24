/* Stand-in for the Paper API: the hands. */
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND }
