// Stand-in for Paper 1.21's org.bukkit.scheduler.BukkitTask.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
