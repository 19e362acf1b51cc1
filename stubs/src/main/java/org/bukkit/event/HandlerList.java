// Stand-in for Paper's org.bukkit.event.HandlerList, not the real server: handlers are kept by the
// PluginManager, so this list only marks an event type as callable.
package org.bukkit.event;

public class HandlerList {
}
