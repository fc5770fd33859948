/*
 * Runs the app from a test, standing in for the host. It resolves the launcher activity from the
 * package's launch intent, builds it, and uses it as a DBAdapter. It then prints one day's tides
 * for a location and date, and lists the locations of AppConstants.appSC.
 */
package com.calrolio.android.tidetimespacific;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: plays the host's part, launching the app's launcher activity and printing a day's
 * tides. Run with mvn -B -ntp -q test -Dtest=StartApp -Dlocation=Avarua -Ddate=2014-03-02;
 * without them it shows the stored last location and last date.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The launcher must be a DBAdapter, or this cast throws ClassCastException.
        DBAdapter adapter = ((DBAdapter) Robolectric.buildActivity(launcher, launch).setup().get()).open();

        // Both stored lookups run even when the property is set, because the default argument is
        // evaluated first.
        String location = System.getProperty("location", adapter.lookuplocation());
        // The date must be in year-month-day form; "2014-03-02" splits into 2014, 3 and 2, and any
        // other form makes parseInt throw.
        String[] date = System.getProperty("date", adapter.lookupDate()).split("-");
        adapter.open();
        Cursor day = adapter.getBeach(location, Integer.parseInt(date[0]), Integer.parseInt(date[1]),
                Integer.parseInt(date[2]));
        System.out.println("Tides at " + location + " on " + String.join("-", date));
        if (day.getCount() == 0) {
            System.out.println("  no tides stored for that day");
        } else {
            // Sunrise and sunset are read by position, from columns 13 and 14.
            System.out.println("  sunrise " + day.getString(13) + ", sunset " + day.getString(14));
            for (int tide = 0; tide < 4; tide++) {
                // Each tide's time and height sit seven columns apart: tide 0 reads columns 2 and
                // 9, and tide 3 reads columns 5 and 12. The measure is added after each height.
                System.out.println("  " + day.getString(2 + tide) + "  " + day.getString(9 + tide) + AppConstants.measure);
            }
        }
        day.close();

        Cursor list = adapter.getLocationList(AppConstants.appSC);
        System.out.print("Locations of " + AppConstants.appSC + ":");
        for (boolean row = list.moveToFirst(); row; row = list.moveToNext()) {
            // Column 0 of each row is printed as the location name.
            System.out.print(" " + list.getString(0));
        }
        System.out.println();
        list.close();
        adapter.close();
    }
}
