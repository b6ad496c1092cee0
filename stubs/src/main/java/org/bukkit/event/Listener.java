// Stand-in for Paper 1.21's org.bukkit.event.Listener: marks a class whose @EventHandler methods get events.
package org.bukkit.event;

public interface Listener {
}
