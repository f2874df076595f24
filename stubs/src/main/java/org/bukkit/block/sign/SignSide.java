/* Stand-in for the Paper API: the four lines on one side of a sign. */
package org.bukkit.block.sign;

import net.kyori.adventure.text.Component;

public interface SignSide {
    void line(int index, Component line);
}
