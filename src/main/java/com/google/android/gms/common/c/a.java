/*
 * Provides one shared, lazily created source of scheduled executors: the synchronized accessor
 * builds the default implementation b once and returns that same instance afterwards.
 */
package com.google.android.gms.common.c;

import java.util.concurrent.ScheduledExecutorService;

@Deprecated
@com.google.android.gms.common.annotation.a
public class a {
    public interface a_2 {
        @Deprecated
        @com.google.android.gms.common.annotation.a
        ScheduledExecutorService a();
    }

    private static a_2 executorSource;

    private a() {
    }

    @Deprecated
    @com.google.android.gms.common.annotation.a
    public static synchronized a_2 a() {
        // Synchronization keeps concurrent first calls from creating two sources.
        if (executorSource == null) {
            executorSource = new b();
        }
        return executorSource;
    }
}
