/* Stand-in for the Paper API: a block that opens and closes. */
package org.bukkit.block.data;

public interface Openable extends BlockData {
    default boolean isOpen() { return Boolean.parseBoolean(get("open")); }
    default void setOpen(boolean open) { set("open", Boolean.toString(open)); }
}
