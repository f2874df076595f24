/* Stand-in for the Paper API: the hands and armour slots. */
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND }
