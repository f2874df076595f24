/* Stand-in for the Paper API: thrown when a disabled plug-in asks the server for something. */
package org.bukkit.plugin;

public class IllegalPluginAccessException extends RuntimeException {
    public IllegalPluginAccessException(String message) { super(message); }
}
