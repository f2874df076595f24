/* Stand-in for the Paper API: the server console, which holds every permission; what it is told is printed as "[log] text". */
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Server;

public final class ConsoleCommandSender implements CommandSender {
    private final Server server;

    public ConsoleCommandSender(Server server) { this.server = server; }

    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean hasPermission(String node) { return true; }
    @Override public void sendPlainMessage(String message) { server.print("[log] " + message); }
    @Override public void sendMessage(Component message) { sendPlainMessage(PlainTextComponentSerializer.plainText().serialize(message)); }
}
