/* Stand-in for the Paper API: a hanging entity (frames, paintings). */
package org.bukkit.entity;

public interface Hanging extends Entity { }
