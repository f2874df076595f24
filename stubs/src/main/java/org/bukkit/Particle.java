/* Stand-in for the Paper API: the particle the plug-in draws borders with. */
package org.bukkit;

public enum Particle {
    DUST;

    public record DustOptions(Color color, float size) { }
}
