// Stand-in for Paper's org.bukkit.command.Command, not the real server: a command with its usage
// line.
package org.bukkit.command;

public abstract class Command {
    private final String usage;

    protected Command(String usage) {
        this.usage = usage;
    }

    public String getUsage() {
        return usage;
    }
}
