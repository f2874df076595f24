/* Stand-in for the Paper API: the base of events about an item frame or painting. */
package org.bukkit.event.hanging;

import org.bukkit.entity.Hanging;
import org.bukkit.event.Event;

/** An event about a hanging entity. */
public abstract class HangingEvent extends Event {
    private final Hanging hanging;

    protected HangingEvent(Hanging hanging) { this.hanging = hanging; }

    /** The item frame or painting. */
    public Hanging getEntity() { return hanging; }
}
