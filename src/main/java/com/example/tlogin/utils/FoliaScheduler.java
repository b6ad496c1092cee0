package com.example.tlogin.utils;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Runs entity tasks through the entity's own scheduler on Folia, else through Bukkit's scheduler on
 * the main thread. The tasks returned are handed to cancel.
 */
public final class FoliaScheduler {
    // Only a Folia server has its regionised server class.
    private static final boolean FOLIA = classExists("io.papermc.paper.threadedregions.RegionizedServer");

    private FoliaScheduler() {
        // Prevent instantiation
    }

    public static boolean isFolia() {
        return FOLIA;
    }

    public static void runEntity(Plugin plugin, Entity entity, Runnable task) {
        if (FOLIA) {
            entity.getScheduler().run(plugin, scheduled -> task.run(), null);
        } else {
            Bukkit.getScheduler().runTask(plugin, task);
        }
    }

    public static Object runEntityLater(Plugin plugin, Entity entity, Runnable task, long delayTicks) {
        if (FOLIA) {
            return entity.getScheduler().runDelayed(plugin, scheduled -> task.run(), null, delayTicks);
        }
        return Bukkit.getScheduler().runTaskLater(plugin, task, delayTicks);
    }

    public static Object runEntityTimer(Plugin plugin, Entity entity, Runnable task, long delayTicks, long periodTicks) {
        if (FOLIA) {
            return entity.getScheduler().runAtFixedRate(plugin, scheduled -> task.run(), null, delayTicks, periodTicks);
        }
        return Bukkit.getScheduler().runTaskTimer(plugin, task, delayTicks, periodTicks);
    }

    /**
     * Null, or a task that has already ended, is ignored.
     */
    public static void cancel(Object task) {
        if (task instanceof ScheduledTask scheduledTask) {
            scheduledTask.cancel();
        } else if (task instanceof BukkitTask bukkitTask) {
            bukkitTask.cancel();
        }
    }

    private static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
