// Stand-in for Paper 1.21's org.bukkit.event.Event: the base of every event the stand-in server fires.
package org.bukkit.event;

public abstract class Event {
}
