/* Stand-in for the Paper API: game modes. */
package org.bukkit;

public enum GameMode { SURVIVAL, SPECTATOR }
