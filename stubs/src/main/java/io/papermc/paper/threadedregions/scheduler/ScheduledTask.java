// Stand-in for the Paper 1.21 API's ScheduledTask (Folia's scheduled task): only cancel.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
    CancelledState cancel();

    enum CancelledState {
        CANCELLED_BY_CALLER
    }
}
