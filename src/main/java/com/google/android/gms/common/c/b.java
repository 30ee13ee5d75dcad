/*
 * Supplies the default executor source behind a.a(), passing each request to e.a().a with the
 * fixed arguments 1 and j.a.
 */
package com.google.android.gms.common.c;

import com.google.android.gms.internal.b.e;
import com.google.android.gms.internal.b.j;

import java.util.concurrent.ScheduledExecutorService;

final class b implements a.a_2 {
    @Override
    public final ScheduledExecutorService a() {
        return e.a().a(1, j.a);
    }

}
