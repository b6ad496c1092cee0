// Stand-in for Paper 1.21's org.bukkit.command.Command: something the server dispatches a command line to.
package org.bukkit.command;

public abstract class Command {
    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
}
