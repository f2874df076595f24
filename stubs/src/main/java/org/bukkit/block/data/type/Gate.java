/* Stand-in for the Paper API: a fence gate's data. */
package org.bukkit.block.data.type;

import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Openable;

public interface Gate extends Openable, Directional { }
