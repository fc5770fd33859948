/*
 * Tests the DBAdapter activity against the database file it copies into DB_DIR, driving it through
 * Robolectric and its public query and update methods. Before each test, launchAndOpen deletes
 * that file and then builds and opens a new adapter, so every test starts from the shipped data
 * and its default settings. The tests cover tide, offset and location queries, then settings that
 * are written and read back. Cursor helpers read columns by name and collect beach names in row
 * order.
 */
package com.calrolio.android.tidetimespacific;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

    private DBAdapter adapter;

    /** DB_DIR is computed once per JVM, so the copy of the database outlives a test: remove it. */
    @Before
    public void launchAndOpen() throws Exception {
        // The defaults the tests assert, such as the GPS setting "YES", a usage count of 0 and the
        // location Avarua, hold only if updates from earlier tests are gone.
        dbFile().delete();
        adapter = Robolectric.buildActivity(DBAdapter.class).setup().get().open();
    }

    /**
     * Reads the private static DB_DIR by reflection and joins it directly to DB_NAME, adding no
     * separator between them.
     */
    private static File dbFile() throws Exception {
        Field dir = DBAdapter.class.getDeclaredField("DB_DIR");
        dir.setAccessible(true);
        return new File(dir.get(null) + AppConstants.DB_NAME);
    }

    private static String column(Cursor cursor, String name) {
        return cursor.getString(cursor.getColumnIndexOrThrow(name));
    }

    /**
     * Keeps the cursor's row order, so a list comparison also checks how the query orders its
     * rows; it closes the cursor when done.
     */
    private static List<String> beaches(Cursor cursor) {
        List<String> names = new ArrayList<>();
        for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext()) {
            names.add(column(cursor, DBAdapter.KEY_BEACH));
        }
        cursor.close();
        return names;
    }

    @Test
    public void launcherIntentStartsDBAdapter() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launch intent must resolve to DBAdapter itself.
        assertEquals(DBAdapter.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(DBAdapter.class, launch).setup().get();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void openCopiesTheShippedDatabaseThatOpenDataBaseOpens() throws Exception {
        assertTrue(dbFile().isFile());
        // Closing first shows that openDataBase can reopen the file that open left in place.
        adapter.close();
        adapter.openDataBase();
        Cursor all = adapter.getAllBeaches();
        assertEquals(6, all.getCount());
        all.close();
        adapter.close();
    }

    @Test
    public void getBeachGivesTheDaysTidesAndGetAllBeachesEveryRow() {
        Cursor day = adapter.getBeach("Avarua", 2014, 3, 2);
        assertEquals(1, day.getCount());
        assertEquals("01:30", column(day, DBAdapter.KEY_TIDE1));
        assertEquals("0.83", column(day, DBAdapter.KEY_HEIGHT3));
        assertEquals("06:31", column(day, DBAdapter.KEY_SR));
        assertEquals("18:51", column(day, DBAdapter.KEY_SS));
        assertEquals(6, adapter.getAllBeaches().getCount());
    }

    @Test
    public void getBeachForADayWithNoRowsIsEmpty() {
        // Month 4 has no rows for Avarua, and Aitutaki has no tide rows for that day, so both
        // queries return empty cursors.
        assertEquals(0, adapter.getBeach("Avarua", 2014, 4, 2).getCount());
        assertEquals(0, adapter.getBeach("Aitutaki", 2014, 3, 2).getCount());
    }

    @Test
    public void getOffsetAndGetOffsetFromNameTheStation() {
        Cursor offset = adapter.getOffset("Aitutaki");
        assertEquals("12", column(offset, DBAdapter.KEY_OFFSET1));
        assertEquals("0.90", column(offset, DBAdapter.KEY_HEIGHTOFFSET2));
        assertEquals("Avarua", column(adapter.getOffsetFrom("Aitutaki"), DBAdapter.KEY_OFFSETFROM));
    }

    @Test
    public void updateBeachAmendsTheRowThatGetBeachReads() {
        // Only the four times are passed in; the check of HEIGHT1 against "0.78" shows that the
        // update leaves the heights as they were.
        assertTrue(adapter.updateBeach(1, "Avarua", 2014, 3, 1, "00:45", "06:55", "13:10", "19:20", "id=1"));
        Cursor day = adapter.open().getBeach("Avarua", 2014, 3, 1);
        assertEquals("00:45", column(day, DBAdapter.KEY_TIDE1));
        assertEquals("19:20", column(day, DBAdapter.KEY_TIDE4));
        assertEquals("0.78", column(day, DBAdapter.KEY_HEIGHT1));
    }

    @Test
    public void locationsOfAStateAndTheirCoordinates() {
        // The two queries return different orders and different counts for the same state, so each
        // query's own ordering and filtering is tested.
        assertEquals(Arrays.asList("Aitutaki", "Apia", "Avarua", "Nukualofa"),
                beaches(adapter.getLocationList(AppConstants.appSC)));
        assertEquals(Arrays.asList("Avarua", "Apia", "Aitutaki"), beaches(adapter.getGPS(AppConstants.appSC)));
        Cursor apia = adapter.getGPSLastUsed("Apia");
        assertEquals("-13.8333", column(apia, DBAdapter.KEY_LAT));
        assertEquals("-171.7500", column(apia, DBAdapter.KEY_LNG));
    }

    @Test
    public void updateCurrentIsTheLocationThatLookuplocationFinds() {
        assertEquals("Avarua", adapter.lookuplocation());
        adapter.updateCurrent("Apia");
        assertEquals("Apia", adapter.lookuplocation());
    }

    @Test
    public void eachSettingReadsBackWhatWasSaved() {
        assertEquals("YES", adapter.lookupGPSSetting());
        adapter.updateGPSSetting("NO");
        adapter.updateDLSetting("YES");
        adapter.update24Setting("12");
        adapter.updateSatSetting("YES");
        adapter.updateCollectData("YES");
        assertEquals("NO", adapter.lookupGPSSetting());
        assertEquals("YES", adapter.lookupDLSetting());
        assertEquals("12", adapter.lookup24Setting());
        assertEquals("YES", adapter.lookupSatSetting());
        assertEquals("YES", adapter.lookupCollectData());
    }

    @Test
    public void savedSettingSurvivesASecondOpen() {
        adapter.updateDLSetting("YES");
        // Opening the adapter again must not replace the database copy, or the saved value would
        // be lost.
        assertEquals("YES", adapter.open().lookupDLSetting());
    }

    @Test
    public void paidStatusStartsUnpaid() {
        // The initial paid status comes from AppConstants.paidApp, not from a fixed literal.
        assertEquals(AppConstants.paidApp, adapter.lookupPaidStatus());
        adapter.updatePaidStatus("YES");
        assertEquals("YES", adapter.lookupPaidStatus());
    }

    @Test
    public void lookupUsageCountReadsBackTheStoredNumber() {
        assertEquals(Integer.valueOf(0), adapter.lookupUsageCount());
        adapter.updateUsageCount(5);
        assertEquals(Integer.valueOf(5), adapter.lookupUsageCount());
    }

    @Test
    public void updateDatePadsOnlyOneDigitMonthsAndDays() {
        // One-digit fields get a zero: month 3 and day 7 become "2014-03-07", while 11 and 25 are
        // written as they are.
        adapter.updateDate(2014, 3, 7);
        assertEquals("2014-03-07", adapter.lookupDate());
        adapter.updateDate(2014, 11, 25);
        assertEquals("2014-11-25", adapter.lookupDate());
    }
}
