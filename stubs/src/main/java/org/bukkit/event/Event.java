// Stand-in for Paper's org.bukkit.event.Event, not the real server.
package org.bukkit.event;

public abstract class Event {
    public abstract HandlerList getHandlers();
}
