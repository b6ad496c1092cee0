// Stand-in for Paper 1.21's org.bukkit.plugin.Plugin: what owns listeners and scheduled tasks.
package org.bukkit.plugin;

public interface Plugin {
}
