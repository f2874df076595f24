/* Stand-in for the Paper API: the kind of click in a PlayerInteractEvent. */
package org.bukkit.event.block;

/** What the player did: a click on a block or into air, or stepping on a block. */
public enum Action { RIGHT_CLICK_BLOCK, RIGHT_CLICK_AIR, PHYSICAL }
