/*
 * Logs the uncaught exception through the AppLogger with code E001, then blocks up to three
 * seconds on an empty task submitted to the logger's executor, so a report that logError queued
 * ahead of it has had time to run. After that wait, it hands the same thread and throwable to the
 * handler it replaced.
 */
package com.telsavel.demoire;

import java.util.concurrent.TimeUnit;

/**
 * Reports an uncaught exception, then hands it to the handler that was installed before.
 */
final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final AppLogger logger;
    public final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(AppLogger logger, Thread.UncaughtExceptionHandler previous) {
        this.logger = logger;
        this.previous = previous;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        logger.logError("E001: Uncaught exception", throwable);
        try {
            // The previous handler usually ends the process, so the report is let out first.
            logger.executor.submit(() -> { }).get(3, TimeUnit.SECONDS);
        } catch (Exception e) {
            // Sent or not, the exception goes on.
        }
        // With no earlier handler, the exception ends here and this class does not end the process
        // itself.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
