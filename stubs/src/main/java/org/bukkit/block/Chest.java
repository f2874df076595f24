/* Stand-in for the Paper API: a chest's state; its inventory is the double chest's when it has a partner. */
package org.bukkit.block;

import net.kyori.adventure.text.Component;

public final class Chest extends Container {
    private Component name;

    public Chest(Block block) {
        super(block);
        name = block.customName();
    }

    public Component customName() { return name; }
    public void customName(Component customName) { name = customName; }

    @Override
    protected void apply(Block target) { target.customName(name); }
}
