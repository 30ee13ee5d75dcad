/*
 * Holds the int constants passed as e's kind argument; the private constructor forbids instances.
 */
package com.google.android.gms.internal.b;

/**
 * The kinds of executor that e hands out.
 */
public final class j {
    /**
     * The kind that com.google.android.gms.common.c.b asks for.
     */
    public static final int a = 1;

    private j() {
    }
}
