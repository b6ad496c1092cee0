// Stand-in for Paper 1.21's org.bukkit.entity.Entity: only the entity scheduler that Folia code calls.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

public interface Entity {
    EntityScheduler getScheduler();
}
