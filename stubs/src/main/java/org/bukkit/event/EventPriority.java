/* Stand-in for the Paper API: the order handlers run in, LOWEST first and MONITOR last. */
package org.bukkit.event;

public enum EventPriority { LOWEST, NORMAL, HIGH, HIGHEST, MONITOR }
