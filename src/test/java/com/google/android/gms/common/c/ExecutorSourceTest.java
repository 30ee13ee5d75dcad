/*
 * Checks that a.a() gives the same object each time, that each call of its a() gives a different
 * executor, and that one of them runs a task scheduled 20 ms ahead within five seconds.
 */
package com.google.android.gms.common.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ExecutorSourceTest {
    @Test
    public void oneSourceHandsOutNewExecutorsThatRunScheduledWork() throws Exception {
        assertSame(a.a(), a.a());
        ScheduledExecutorService executor = a.a().a();
        ScheduledExecutorService other = a.a().a();
        try {
            assertNotSame(executor, other);
            assertEquals("done", executor.schedule(() -> "done", 20, TimeUnit.MILLISECONDS).get(5, TimeUnit.SECONDS));
        } finally {
            // Both are shut down even when an assertion fails, so their threads do not outlive the
            // test.
            executor.shutdown();
            other.shutdown();
        }
    }
}
