// Stand-in for Bukkit 1.20.4: a command declared in plugin.yml.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    /**
     * Falls back to the owner by a cast; unlike Bukkit, where every Plugin is a CommandExecutor,
     * this cast throws ClassCastException here if the owner is not one.
     */
    public CommandExecutor getExecutor() { return executor != null ? executor : (CommandExecutor) owner; }
}
