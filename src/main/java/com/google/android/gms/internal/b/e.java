/*
 * Keeps one process-wide instance, reached through a(), that builds a fresh scheduled thread pool
 * of the asked size on each request; nothing here keeps or shuts down the pools it makes.
 */
package com.google.android.gms.internal.b;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Makes the executors of the process.
 */
public class e {
    private static final e a = new e();

    private e() {
    }

    /**
     * The one instance of the process.
     */
    public static e a() {
        return a;
    }

    /**
     * Returns a new ScheduledExecutorService of count threads on every call. The kind is one of
     * j's constants; j.a is the only one, so every kind gets the same plain threads.
     */
    public ScheduledExecutorService a(int count, int kind) {
        return Executors.newScheduledThreadPool(count);
    }
}
