/* Stand-in for the Paper API: a vehicle. */
package org.bukkit.entity;

public interface Vehicle extends Entity { }
