/*
 * Runs under Robolectric against a real in-memory SQLite query. The first test wraps the query in
 * two CursorWrappers and expects getWrappedCursor() to return the query itself, the window to read
 * bell, and fillWindow and a(window) to act on the query's window; the second expects an
 * IllegalArgumentException naming a MatrixCursor, or a CursorWrapper when the wrappers go eleven
 * deep.
 */
package com.google.android.gms.common.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WindowedCursorTest {
    @Test
    public void reachesTheWindowOfAQueryBehindWrappers() {
        // A null path keeps the database in memory only.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE tone (name TEXT)");
        db.execSQL("INSERT INTO tone VALUES ('bell'), ('chime')");
        Cursor query = db.rawQuery("SELECT name FROM tone", null);
        a cursor = new a(new CursorWrapper(new CursorWrapper(query)));
        assertSame(query, cursor.getWrappedCursor());

        assertTrue(cursor.moveToFirst());
        assertEquals("bell", cursor.getWindow().getString(0, 0));
        CursorWindow window = new CursorWindow("test");
        // The window is filled from position 1, and its row 1 is then expected to hold chime, the
        // second row inserted.
        cursor.fillWindow(1, window);
        assertEquals("chime", window.getString(1, 0));
        cursor.a(window);
        assertSame(window, ((SQLiteCursor) query).getWindow());
        // Moving from before the first row to row 1 is expected to succeed.
        assertTrue(cursor.onMove(-1, 1));
        cursor.close();
        db.close();
    }

    @Test
    public void refusesACursorWithoutAWindowOrBehindMoreThanTenWrappers() {
        Cursor plain = new MatrixCursor(new String[] {"name"});
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class, () -> new a(new CursorWrapper(plain)));
        assertEquals("Unknown type: android.database.MatrixCursor", refused.getMessage());
        plain.close();

        SQLiteDatabase db = SQLiteDatabase.create(null);
        Cursor deep = db.rawQuery("SELECT 1", null);
        // Eleven wrappers, one more than the test's name allows; the expected message names
        // CursorWrapper, not the cursor at the bottom.
        for (int depth = 0; depth < 11; depth++) {
            deep = new CursorWrapper(deep);
        }
        // A final copy, because the lambda cannot capture deep, which the loop reassigns.
        Cursor tooDeep = deep;
        refused = assertThrows(IllegalArgumentException.class, () -> new a(tooDeep));
        assertEquals("Unknown type: android.database.CursorWrapper", refused.getMessage());
        deep.close();
        db.close();
    }
}
