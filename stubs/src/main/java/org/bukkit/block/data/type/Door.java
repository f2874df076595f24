/* Stand-in for the Paper API: a door's data. */
package org.bukkit.block.data.type;

import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Openable;

public interface Door extends Openable, Bisected, Directional { }
