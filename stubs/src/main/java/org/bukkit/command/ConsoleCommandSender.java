// Stand-in for Bukkit 1.20.4: the console, which prints what it is sent.
package org.bukkit.command;

public class ConsoleCommandSender implements CommandSender {
    public void sendMessage(String message) { System.out.println("[console] " + message); }
    public String getName() { return "CONSOLE"; }
    public boolean hasPermission(String permission) { return true; }
}
