/*
 * Checks that createDatabase keeps an existing database and that onUpgrade puts the bundled copy
 * back only when the versions differ, whether called directly or run by SQLiteOpenHelper on
 * reopening.
 */
package ir.zalbero.manasek_hamrah;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

    static long titles() {
        DataBaseHelper helper = new DataBaseHelper(RuntimeEnvironment.getApplication());
        long count = DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "titles");
        helper.close();
        return count;
    }

    @Test
    public void createDatabaseCopiesOnceAndUpgradePutsTheBundledCopyBack() throws Exception {
        DataBaseHelper helper = new DataBaseHelper(RuntimeEnvironment.getApplication());
        helper.createDatabase();
        helper.openDatabase();
        helper.closeDataBase();
        // Dropping the level-2 rows takes titles from 10 to 7, so each count below shows whether
        // the bundled copy came back.
        helper.getWritableDatabase().delete("titles", "Level=?", new String[]{"2"});
        helper.close();
        helper.createDatabase();
        assertEquals(7, titles());

        helper.onUpgrade(null, DataBaseHelper.DATABASE_VERSION, DataBaseHelper.DATABASE_VERSION);
        assertEquals(7, titles());
        helper.onUpgrade(null, 1, DataBaseHelper.DATABASE_VERSION);
        assertEquals(10, titles());

        SQLiteDatabase old = helper.getWritableDatabase();
        old.delete("titles", "Level=?", new String[]{"2"});
        // Marking the file as version 1 makes the next open run onUpgrade, which restores all 10
        // rows.
        old.setVersion(1);
        helper.close();
        assertEquals(10, titles());
    }
}
