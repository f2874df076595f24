/* Stand-in for the Paper API: a lectern's state. */
package org.bukkit.block;

public final class Lectern extends BlockState {
    public Lectern(Block block) { super(block); }
}
