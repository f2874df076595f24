/* Stand-in for the Paper API: a falling block. */
package org.bukkit.entity;

public interface FallingBlock extends Entity { }
