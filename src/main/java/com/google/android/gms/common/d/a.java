/*
 * Lets any cursor built on an AbstractWindowedCursor act as a CrossProcessCursor. The constructor
 * peels off CursorWrapper layers to find that windowed cursor. The window, fill and move calls and
 * getWrappedCursor then go straight to it rather than to the cursor that was passed in.
 */
package com.google.android.gms.common.d;

import android.database.AbstractWindowedCursor;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;

import androidx.annotation.Nullable;

@com.google.android.gms.common.annotation.a
public class a extends CursorWrapper implements CrossProcessCursor {
    private AbstractWindowedCursor windowedCursor;

    @com.google.android.gms.common.annotation.a
    public a(Cursor cursor) {
        // super gets the original cursor, so ordinary CursorWrapper calls still pass through every
        // wrapper layer.
        super(cursor);
        // Unwrap at most 10 levels of wrappers to reach the windowed cursor.
        int depth = 0;
        // After 10 unwraps the loop stops; a deeper chain leaves a CursorWrapper here, which fails
        // the check below and throws.
        while (depth < 10 && cursor instanceof CursorWrapper) {
            cursor = ((CursorWrapper) cursor).getWrappedCursor();
            depth++;
        }
        if (cursor instanceof AbstractWindowedCursor) {
            this.windowedCursor = (AbstractWindowedCursor) cursor;
            return;
        }
        throw new IllegalArgumentException("Unknown type: " + cursor.getClass().getName());
    }

    @Override
    @com.google.android.gms.common.annotation.a
    public CursorWindow getWindow() {
        return this.windowedCursor.getWindow();
    }

    @com.google.android.gms.common.annotation.a
    public void a(@Nullable CursorWindow cursorWindow) {
        this.windowedCursor.setWindow(cursorWindow);
    }

    @Override
    @com.google.android.gms.common.annotation.a
    public void fillWindow(int position, CursorWindow cursorWindow) {
        this.windowedCursor.fillWindow(position, cursorWindow);
    }

    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        return this.windowedCursor.onMove(oldPosition, newPosition);
    }

    @Override
    public Cursor getWrappedCursor() {
        // Returns the windowed cursor rather than the constructor argument, so callers skip the
        // wrapper layers.
        return this.windowedCursor;
    }
}
