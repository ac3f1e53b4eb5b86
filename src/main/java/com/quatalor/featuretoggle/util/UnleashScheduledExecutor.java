package com.quatalor.featuretoggle.util;

import java.util.concurrent.ScheduledFuture;

/**
 * Runs a task repeatedly: first after initialDelay, then every repeatDelay seconds.
 */
public interface UnleashScheduledExecutor {
    ScheduledFuture setInterval(Runnable task, long initialDelay, long repeatDelay);
}
