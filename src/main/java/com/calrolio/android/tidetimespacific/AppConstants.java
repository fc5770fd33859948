package com.calrolio.android.tidetimespacific;

public class AppConstants {

    public static final String appSuffix = "tidetimespacific";
    public static final String appVer = "5.3";
    public static final String appArea = "PI";
    public static final String appSC = "PI";
    public static final int appLimit = 20;
    /**
     * Kept as decimal-degree strings, with negative values for south latitude and west longitude.
     */
    public static final String defaultLat = "-21.176949"; // Cook Islands
    public static final String defaultLng = "-159.778976"; // Cook Islands

    public static final String paidApp = "NO"; // yes if paid app, no if free app
    public static final String appDLrequired = "NO";   // NO or YES if separate main download required after 1st download
    public static final String appStandardTime = "All Tide Times are shown in Local Time.\n";
    public static final String appDaylightTime = "All Tide Times are shown in Local Time.\n";
    public static final String appDateChange = "If the time has a '*' then the tide occurs in the previous day, or a '#' then it occurs in the following day.";
    public static final String measure = "m"; //m for metres - ft for feet

    /**
     * DBAdapter declares its own DB_NAME with the same value and never reads this one, so renaming
     * the database file means changing both.
     */
    public static final String DB_NAME = "tidedata-pi6-2014.sql";
}
