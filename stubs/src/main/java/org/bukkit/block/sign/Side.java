/* Stand-in for the Paper API: a sign's side; the plug-in writes only the front. */
package org.bukkit.block.sign;

public enum Side { FRONT }
