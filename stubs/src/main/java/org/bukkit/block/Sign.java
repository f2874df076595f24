/* Stand-in for the Paper API: a sign's front of four lines, and its wax. */
package org.bukkit.block;

import net.kyori.adventure.text.Component;

import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;

public final class Sign extends BlockState {
    private final Component[] lines;
    private boolean waxed;

    public Sign(Block block) {
        super(block);
        lines = block.lines();
        waxed = block.waxed();
    }

    public SignSide getSide(Side side) {
        // The side argument is ignored: every side writes the same four front lines.
        return new SignSide() {
            @Override public void line(int index, Component line) { lines[index] = line; }
        };
    }

    public void setWaxed(boolean waxed) { this.waxed = waxed; }

    @Override
    protected void apply(Block target) {
        target.lines(lines);
        target.waxed(waxed);
    }
}
