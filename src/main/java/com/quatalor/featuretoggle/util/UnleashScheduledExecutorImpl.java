/*
 * Runs repeating tasks on one background thread through a scheduled thread pool created once per
 * instance, with delays given in seconds.
 */
package com.quatalor.featuretoggle.util;

import android.os.Build;
import android.support.annotation.NonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class UnleashScheduledExecutorImpl implements UnleashScheduledExecutor {

    // single daemon thread running the scheduled tasks
    private final ScheduledThreadPoolExecutor timer = new ScheduledThreadPoolExecutor(1,
        new ThreadFactory() {
            // Threads are named to make them easy to identify, and are marked daemon so a pending
            // schedule does not keep the process alive.
            @Override public Thread newThread(@NonNull Runnable runnable) {
                Thread thread = Executors.defaultThreadFactory().newThread(runnable);
                thread.setName("unleash-api-executor");
                thread.setDaemon(true);
                return thread;
            }
        });

    public UnleashScheduledExecutorImpl() {
        // setRemoveOnCancelPolicy exists only from API 21, so on older devices cancelled tasks
        // stay queued until their scheduled time comes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            timer.setRemoveOnCancelPolicy(true);
        }
    }

    @Override
    public ScheduledFuture setInterval(Runnable task, long initialDelay, long repeatDelay) {
        try {
            // Both delays are in seconds; fixed rate means runs start on a set period measured
            // from the first start, not from the end of the previous run.
            return timer.scheduleAtFixedRate(task, initialDelay, repeatDelay, TimeUnit.SECONDS);
        } catch (RejectedExecutionException ignored) {
        }
        // A rejected task yields null rather than an exception, so callers must check the returned
        // future.
        return null;
    }
}
