package com.google.android.gms.common.d;

import android.database.AbstractWindowedCursor;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;

import androidx.annotation.Nullable;

@com.google.android.gms.common.annotation.a
public class a extends CursorWrapper implements CrossProcessCursor {
    private AbstractWindowedCursor a;

    @com.google.android.gms.common.annotation.a
    public a(Cursor cursor) {
        // The outer cursor stays the CursorWrapper delegate. Only the window calls below go to the
        // unwrapped cursor.
        super(cursor);
        // Unwrap at most 10 levels of wrappers to reach the windowed cursor.
        int depth = 0;
        while (depth < 10 && cursor instanceof CursorWrapper) {
            cursor = ((CursorWrapper) cursor).getWrappedCursor();
            depth++;
        }
        // A chain deeper than 10 wrappers, or one ending in a non-windowed cursor, fails here with
        // that cursor's class name.
        if (cursor instanceof AbstractWindowedCursor) {
            this.a = (AbstractWindowedCursor) cursor;
            return;
        }
        String str = "Unknown type: ";
        String name = cursor.getClass().getName();
        String valueOf = String.valueOf(name);
        throw new IllegalArgumentException(valueOf.length() != 0 ? str.concat(valueOf) : new String(str));
    }

    @Override
    @com.google.android.gms.common.annotation.a
    public CursorWindow getWindow() {
        return this.a.getWindow();
    }

    @com.google.android.gms.common.annotation.a
    public void a(@Nullable CursorWindow cursorWindow) {
        this.a.setWindow(cursorWindow);
    }

    @Override
    @com.google.android.gms.common.annotation.a
    public void fillWindow(int i, CursorWindow cursorWindow) {
        this.a.fillWindow(i, cursorWindow);
    }

    @Override
    public boolean onMove(int i, int i2) {
        return this.a.onMove(i, i2);
    }

    @Override
    public Cursor getWrappedCursor() {
        return this.a;
    }
}
