/* Stand-in for the Paper API: what can shoot a projectile. */
package org.bukkit.projectiles;

public interface ProjectileSource { }
