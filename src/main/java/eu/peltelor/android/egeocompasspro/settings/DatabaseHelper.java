/*
 * Creates and versions the SQLite database behind MeasurementDatabase, with a measurements table
 * and a settings table of name-value rows. SQLiteOpenHelper runs onCreate when the database is
 * first created and onUpgrade when the stored version is older than 5. The upgrade drops both
 * tables and rebuilds them, so stored measurements and changed settings are lost and the defaults
 * return.
 */
package eu.peltelor.android.egeocompasspro.settings;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Package-private; MeasurementDatabase.open makes a new instance on every call.
     */
    DatabaseHelper(Context context) {
        // Version 5 is compared with the file's stored version to decide whether onCreate or
        // onUpgrade runs.
        super(context, "egeocompass", null, 5);
    }

    /**
     * measure_date holds epoch milliseconds, which the queries in MeasurementDatabase divide by
     * 1000 for datetime(); body, tag and project are the only nullable columns. The seeded rows
     * matter because updateSetting only changes existing rows and getSetting returns
     * NO_SUCH_SETTING for a missing name.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        // create table for measurements
        db.execSQL("create table " + "measurements" + " (" + "_id" + " integer primary key autoincrement, " + "dip" + " integer not null," + "dipangle" + " integer not null," + "pitch" + " integer not null," + "strike" + " integer not null," + "measure_type" + " text not null," + "dip_orientation" + " text not null," + "lat" + " real not null," + "lon" + " real not null," + "declination" + " real not null," + "quota" + " real not null," + "gpsaccuracy" + " real not null," + "body" + " text," + "measure_date" + " integer not null," + "tag" + " text," + "project" + " text);");
        // create table for settings
        db.execSQL("create table " + "settings" + " (" + "_id" + " integer primary key autoincrement, " + "setting" + " text not null," + "value" + " text not null);");

        // INSERT DEFAULT VALUES
        // default data gathering project
        db.execSQL("INSERT INTO settings (setting,value) VALUES ('DATA_PROJECT','')");
        // default unlocking key
        db.execSQL("INSERT INTO settings (setting,value) VALUES ('UNLOCKING_KEY','')");
        // default sensors speed
        db.execSQL("INSERT INTO settings (setting,value) VALUES ('SENSORS_SPEED','Normal')");
        // default sensors average value
        db.execSQL("INSERT INTO settings (setting,value) VALUES ('SENSORS_AVERAGE','15')");
        // default horizontal plane tolerance
        db.execSQL("INSERT INTO settings (setting,value) VALUES ('HORIZONTAL_TOLERANCE','2.5')");
        // calibration
        db.execSQL("INSERT INTO settings (setting,value) VALUES ('CORRECTION_X','0.0')");
        db.execSQL("INSERT INTO settings (setting,value) VALUES ('CORRECTION_Y','0.0')");
        db.execSQL("INSERT INTO settings (setting,value) VALUES ('CORRECTION_Z','0.0')");
        db.execSQL("INSERT INTO settings (setting,value) VALUES ('MAGNETIC_CORRECTION_X','0.0')");
        db.execSQL("INSERT INTO settings (setting,value) VALUES ('MAGNETIC_CORRECTION_Y','0.0')");
        db.execSQL("INSERT INTO settings (setting,value) VALUES ('MAGNETIC_CORRECTION_Z','0.0')");
        // default declination
        db.execSQL("INSERT INTO settings (setting,value) VALUES ('MANUAL_DECLINATION','0.0')");
        // default automatic declination
        db.execSQL("INSERT INTO settings (setting,value) VALUES ('AUTO_DECLINATION','false')");
        // default pitch computation method
        db.execSQL("INSERT INTO settings (setting,value) VALUES ('PITCH_COMPUTION','false')");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("eGEODbAdapter", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // IF EXISTS lets the drops succeed even when a table is absent, so onCreate below starts
        // with neither table present.
        db.execSQL("DROP TABLE IF EXISTS measurements");
        db.execSQL("DROP TABLE IF EXISTS settings");
        this.onCreate(db);
    }
}
