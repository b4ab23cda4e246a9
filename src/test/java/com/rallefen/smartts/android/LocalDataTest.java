/*
 * Checks the local SQLite member store: InfoManager writes members into the app database, and
 * SqliteManager.updateLocalData empties the member table. The rows helper opens the database file
 * read-only by its path, apart from the app's own helpers, so the check sees what is stored on
 * disk.
 */
package com.rallefen.smartts.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rallefen.smartts.android.sqlite.InfoManager;
import com.rallefen.smartts.android.sqlite.Sqlite;
import com.rallefen.smartts.android.sqlite.SqliteManager;
import com.rallefen.smartts.android.sqlite.model.MemberInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    /**
     * Counts member rows that match a raw WHERE clause; the clause is appended as it is, so it
     * must start with a space or be empty.
     */
    private static int rows(File file, String where) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // try-with-resources closes the cursor before the finally block closes the database.
        try (Cursor cursor = db.rawQuery("SELECT name, age FROM " + Sqlite.TABLE_MEMBER + where, null)) {
            return cursor.getCount();
        } finally {
            db.close();
        }
    }

    @Test
    public void membersAreStoredAndUpdateLocalDataClearsThem() {
        Context context = RuntimeEnvironment.getApplication();
        MemberInfo member = new MemberInfo();
        member.age = 30;
        // The apostrophe checks that a quote in a value is stored intact; the query doubles it to
        // match.
        member.name = "O'Brien";
        member.website = "example.org";
        member.weibo = "weibo";
        ArrayList<MemberInfo> members = new ArrayList<>();
        members.add(member);
        new InfoManager(context).add(members);
        File file = context.getDatabasePath(Sqlite.DATABASE_NAME);
        assertTrue(file.exists());
        assertEquals(1, rows(file, " WHERE name = 'O''Brien' AND age = 30"));

        SqliteManager.getInstance().updateLocalData(context);
        // After the update the table has no rows at all, not only no matching member.
        assertEquals(0, rows(file, ""));
    }
}
