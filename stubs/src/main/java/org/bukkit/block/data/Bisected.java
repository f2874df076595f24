/* Stand-in for the Paper API: a block two blocks tall, with its top and bottom halves. */
package org.bukkit.block.data;

import java.util.Locale;

public interface Bisected extends BlockData {
    enum Half { TOP, BOTTOM }

    default Half getHalf() { return Half.valueOf(get("half").toUpperCase(Locale.ROOT)); }
}
