/* Stand-in for the Paper API: whoever types a command. */
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {
    String getName();
    boolean hasPermission(String node);
    void sendPlainMessage(String message);
    void sendMessage(Component message);
}
