// Stand-in for Paper 1.21's org.bukkit.Server: the members that the plug-in reaches through Bukkit.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    World getWorld(String name);

    Player getPlayerExact(String name);
}
