/*
 * Reads and writes the measurements and settings tables and builds CSV and KML text from the
 * stored rows. Database access goes through open(), which makes a fresh DatabaseHelper and
 * writable database and stores them in the public fields. Methods returning a count, id, flag,
 * string or array close that helper before returning; methods returning a Cursor leave it open.
 * countMeasurements, getProjectNames and the exporters take a cursor from another method, then
 * close this.helper, which that call set.
 */
package eu.peltelor.android.egeocompasspro.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public final class MeasurementDatabase {

    /**
     * Replaced by every open() call, so after a method returns it refers to the helper that method
     * opened.
     */
    public DatabaseHelper helper;
    public SQLiteDatabase database;
    public final Context context;

    public MeasurementDatabase(Context ctx) {
        this.context = ctx;
    }

    /**
     * Reads a raw resource into a single string, dropping the line breaks.
     */
    public static String readRawResource(Context ctx, int resource) {
        // openRawResource runs before the try, so a missing resource id throws to the caller
        // rather than being printed.
        InputStream input = ctx.getResources().openRawResource(resource);
        // On a read error the exception is printed and the text read so far is returned.
        String r = "";
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(input));
            String line, eol = "";
            while ((line = br.readLine()) != null) {
                r += eol + line;
            }
        } catch (Throwable t) {
            System.out.println("problem");
            t.printStackTrace();
        } finally {
            try {
                br.close();
            } catch (Throwable t) {
                System.out.println("problem");
                t.printStackTrace();
            }
        }
        return r;
    }

    /**
     * Writes content to a file in the given external storage folder, adding a numeric suffix
     * to the name if a file with that name already exists, and returns the file name used.
     */
    public static String writeUniqueFile(String baseName, String content, String storageFolder) throws IOException {
        boolean created = false;
        String exportedBaseName = null;

        // check if the storage folder exists on the external storage
        File exportFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + storageFolder);
        if(!exportFolder.exists()) {
            // create the export folder
            try {
                // mkdirs also creates missing parent folders; a false result leaves created false,
                // so nothing is written.
                created = new File(Environment.getExternalStorageDirectory().getPath() + "/" + storageFolder).mkdirs();
            } catch (Exception e) {
                System.err.println("Error: " + e.getMessage());
            }
        } else {
            created = true;
        }

        if (created) {
            // get the unique name of possibly existing file (if it does not exist baseName
            // is used which was passed to the method as argument)
            File uniqueName = new File(Environment.getExternalStorageDirectory().getPath() + "/" + storageFolder + "/" + baseName);
            String uniqueBaseName = baseName;
            int suffix = 1;
            // Suffixes are rebuilt from baseName each time: with data.csv and data-1.csv present,
            // the loop tries data-1.csv, then data-2.csv, which is free and used.
            while (uniqueName.exists()) {

                // get the filename without extension and suffix
                int nameLength = baseName.indexOf(".");
                // The name is cut at its first dot, so a.b.csv becomes a-1.b.csv; a baseName
                // without a dot makes substring throw once a file of that name exists.
                String nameOnly = baseName.substring(0, nameLength);

                // append suffix to the filename but before the extension
                nameOnly = nameOnly + "-" + suffix;
                String ext = baseName.substring(baseName.indexOf("."), baseName.length());
                uniqueBaseName = nameOnly + ext;

                // update the file to be created
                uniqueName = new File(Environment.getExternalStorageDirectory().getPath() + "/" + storageFolder + "/" + uniqueBaseName);
                suffix++;
            }

            // A failed write throws, so the name is returned only once its file is written; null
            // is returned only when the folder is unavailable.
            exportedBaseName = uniqueBaseName;
            try (FileOutputStream fos = new FileOutputStream(uniqueName)) {
                byte[] obyte = content.getBytes(Charset.defaultCharset().name());
                fos.write(obyte);
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw e;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                throw e;
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }

        return exportedBaseName;
    }

    /**
     * Passes a null id so insertMeasurement leaves _id out and SQLite assigns the next
     * autoincrement value.
     */
    public final long insertMeasurementAutoId(int dip, int dipangle, int pitch, int strike, String measure_type, String dip_orientation, double lat, double lon, double declination, double quota, double gpsaccuracy, String body, long measure_date, String tag, String project) {
        return this.insertMeasurement(null, dip, dipangle, pitch, strike, measure_type, dip_orientation, lat, lon, declination, quota, gpsaccuracy, body, measure_date, tag, project);
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the row, such as an id already in use or a
     * null measure_type. A non-null id is written as _id, which lets CsvImporter keep exported
     * ids.
     */
    public final long insertMeasurement(Integer id, int dip, int dipangle, int pitch, int strike, String measure_type, String dip_orientation, double lat, double lon, double declination, double quota, double gpsaccuracy, String body, long measure_date, String tag, String project) {
        ContentValues initialValues = new ContentValues();
        if (id != null) {
            initialValues.put("_id", id);
        }
        initialValues.put("dip", Integer.valueOf(dip));
        initialValues.put("dipangle", Integer.valueOf(dipangle));
        initialValues.put("pitch", Integer.valueOf(pitch));
        initialValues.put("strike", Integer.valueOf(strike));
        initialValues.put("measure_type", measure_type);
        initialValues.put("dip_orientation", dip_orientation);
        initialValues.put("lat", Double.valueOf(lat));
        initialValues.put("lon", Double.valueOf(lon));
        initialValues.put("declination", Double.valueOf(declination));
        initialValues.put("quota", Double.valueOf(quota));
        initialValues.put("gpsaccuracy", Double.valueOf(gpsaccuracy));
        initialValues.put("body", body);
        initialValues.put("measure_date", measure_date);
        initialValues.put("tag", tag);
        initialValues.put("project", project);

        MeasurementDatabase db = this.open();
        SQLiteDatabase _db = db.database;
        long res = _db.insert("measurements", null, initialValues);
        // Closing the helper closes the database just written; the next call opens a new one.
        db.helper.close();

        return res;
    }

    /**
     * Returns a cursor already moved to the row whose _id is rowId, or an empty cursor when none
     * matches; the database stays open for it.
     */
    public final Cursor getMeasurement(long rowId) {
        MeasurementDatabase db = this.open();
        SQLiteDatabase _db = db.database;
        // Dividing by 1000 turns stored milliseconds into the seconds unixepoch expects; AS keeps
        // the column name measure_date, now as local date-time text.
        String measureDateAsHumanString = "datetime(measure_date/1000,'unixepoch','localtime') AS measure_date";
        Cursor mCursor = _db.query(true, "measurements", new String[]{"_id", "dip", "dipangle", "pitch", "strike", "measure_type", "dip_orientation", "lat", "lon", "declination", "quota", "gpsaccuracy", "body", measureDateAsHumanString, "tag", "project"}, "_id=" + rowId, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Returns a cursor on the rows of one project with the same 16 columns as getAllMeasurements,
     * ordered by measure_date; the database stays open for the cursor.
     */
    public final Cursor queryMeasurementsByProject(String project) {

        MeasurementDatabase db = this.open();
        SQLiteDatabase _db = db.database;
        String[] columns = {"_id", "dip", "dipangle", "pitch", "strike", "measure_type", "dip_orientation", "lat", "lon", "declination", "quota", "gpsaccuracy", "body", "datetime(measure_date/1000,'unixepoch','localtime') AS measure_date", "tag", "project"};
        String selection = "project=? ORDER BY " + "measure_date";

        String query = "SELECT ";
        for (String column : columns) {
            query += column + ", ";
        }
        // Drops the final ", " left by the loop: "SELECT a, b, " becomes "SELECT a, b".
        query = query.substring(0, query.length() - 2);
        query = query + " FROM " + "measurements";
        query = query + " WHERE " + selection;

        // The project is bound, not spliced in; String.valueOf makes a null argument the text
        // null, which matches only rows with that literal project.
        return _db.rawQuery(query, new String[]{String.valueOf(project)});
    }

    /**
     * Overwrites both fields with a new helper and its database and returns this; the first
     * getWritableDatabase creates or upgrades the file through DatabaseHelper.
     */
    public final MeasurementDatabase open() {
        this.helper = new DatabaseHelper(this.context);
        this.database = this.helper.getWritableDatabase();
        return this;
    }

    /**
     * Returns true when at least one row named settingName changed; a name not seeded by
     * DatabaseHelper.onCreate matches no row, returns false and adds nothing.
     */
    public final boolean updateSetting(String settingName, String newValue) {
        ContentValues args = new ContentValues();
        args.put("value", newValue);
        MeasurementDatabase db = this.open();
        SQLiteDatabase _db = db.database;
        boolean res =_db.update("settings", args, "setting='" + settingName + "'", null) > 0;
        db.helper.close();

        return res;
    }

    /**
     * Deletes the dip row with the highest _id and returns how many rows went, 1 or 0; lineation
     * rows are left alone.
     */
    public final int deleteLastDipMeasurement() {
        long last_id = this.getLastDipId();
        // getLastDipId returns 0 when no dip row exists, and it has already closed its own
        // connection before this one opens.
        if (last_id > 0) {
            MeasurementDatabase db = this.open();
            int deleted = db.database.delete("measurements", "_id=" + last_id, null);
            db.helper.close();
            return deleted;
        } else {
            return 0;
        }
    }

    /**
     * Returns the value text of the first row with that name, or the string NO_SUCH_SETTING when
     * none exists; a missing setting never gives null.
     */
    public final String getSetting(String setting_name) {
        String q = "SELECT value FROM settings WHERE setting=\"" + setting_name + "\" LIMIT 1";

        MeasurementDatabase db = this.open();
        SQLiteDatabase _db = db.database;

        Cursor cursor = _db.rawQuery(q, null);
        String value;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            value = cursor.getString(0);
        } else {
            value = "NO_SUCH_SETTING";
        }
        cursor.close();
        db.helper.close();

        return value;
    }

    public final int deleteAllMeasurements() {
        MeasurementDatabase db = this.open();
        SQLiteDatabase _db = db.database;

        // The where clause "1" is true for every row, so all rows go and delete reports their
        // count.
        int res = _db.delete("measurements", "1", null);
        if (res > 0) {
            // Runs only when rows were removed. Removing the counter rows from sqlite_sequence,
            // and next the whole table, makes the next measurement's autoincrement _id restart at
            // 1.
            _db.rawQuery("delete from sqlite_sequence where name='measurements'", null).close();
            _db.delete("sqlite_sequence", null, null);
        }
        db.helper.close();

        return res;
    }

    /**
     * Returns a cursor on every measurement, newest measure_date first, with 16 columns in the
     * order exportCsv writes and CsvImporter reads; the database stays open.
     */
    public final Cursor getAllMeasurements() {
        MeasurementDatabase db = this.open();
        SQLiteDatabase _db = db.database;

        String measureDateAsHumanString = "datetime(measure_date/1000,'unixepoch','localtime') AS measure_date";
        String[] columns = {"_id", "dip", "dipangle", "pitch", "strike", "measure_type", "dip_orientation", "lat", "lon", "declination", "quota", "gpsaccuracy", "body", measureDateAsHumanString, "tag", "project"};
        return _db.query("measurements", columns, null, null, null, null, "measure_date DESC");
    }

    /**
     * Counts every stored measurement, closing the cursor and the database it opened.
     */
    public final int countMeasurements() {
        Cursor cursor = this.getAllMeasurements();
        int count = cursor.getCount();
        cursor.close();
        // this.helper is the helper getAllMeasurements just opened, since open() stores it on this
        // object.
        this.helper.close();
        return count;
    }

    /**
     * Returns one row per distinct project, sorted by name; the constant _id of '0' gives the
     * cursor the _id column Android cursor adapters require.
     */
    public final Cursor getProjects() {
        MeasurementDatabase db = this.open();
        SQLiteDatabase _db = db.database;
        String query = "SELECT DISTINCT '0' as _id, project FROM measurements ORDER BY project";
        Cursor res = _db.rawQuery(query, null);

        return res;
    }

    /**
     * Returns the highest _id among dip rows, or 0 when there are none: MAX over no rows gives one
     * NULL row, which getLong reads as 0.
     */
    public final long getLastDipId() {
        String q = "SELECT MAX(_id) AS max_id FROM measurements WHERE measure_type='dip'";
        Log.d("eGEODbAdapter", q);

        MeasurementDatabase db = this.open();
        SQLiteDatabase _db = db.database;
        long max_id = 0L;
        Cursor cursor = _db.rawQuery(q, null);
        if (cursor.moveToFirst()) {
            max_id = cursor.getLong(cursor.getColumnIndex("max_id"));
            cursor.close();
            db.helper.close();
        } else {
            cursor.close();
            db.helper.close();
        }

        return max_id;
    }

    public final long getLastLineationId() {
        String q = "SELECT MAX(_id) AS max_id FROM measurements WHERE measure_type='lineation'";

        MeasurementDatabase db = this.open();
        SQLiteDatabase _db = db.database;

        long max_id = 0L;
        Cursor cursor = _db.rawQuery(q, null);
        if (cursor.moveToFirst()) {
            max_id = cursor.getLong(cursor.getColumnIndex("max_id"));
            cursor.close();
            db.helper.close();
        } else {
            cursor.close();
            db.helper.close();
        }

        return max_id;
    }

    /**
     * Index 0 holds <All Projects>, then the names from getProjects. Each name of ten spaces is
     * skipped and leaves a null at the end: rows A and ten spaces give [<All Projects>, A, null].
     */
    public final CharSequence[] getProjectNames() {
        Cursor res = this.getProjects();
        CharSequence[] cs = new CharSequence[res.getCount() + 1];
        cs[0] = "<All Projects>";
        int count = 1;
        while (res.moveToNext()) {
            String project = res.getString(res.getColumnIndex("project"));
            if (!project.equals("          ")) {
                cs[count] = project;
                count++;
            }
        }
        res.close();
        this.helper.close();

        return cs;
    }

    /**
     * Exports a CSV out of the database
     */
    public final String exportCsv() {
        // The first row produces two lines, column names then values; later rows produce one line
        // each. Every value, the last included, ends with ';', so 16 columns split into the 17
        // fields CsvImporter checks for.
        String csvString = "";

        // get data
        Cursor cursor = this.getAllMeasurements();
        // get cursor columns
        int ncols = cursor.getColumnCount();

        cursor.moveToFirst();
        // After moveToNext passes the last row, getPosition equals getCount and the loop ends; an
        // empty table skips it and returns an empty string.
        while (cursor.getPosition() < cursor.getCount()) {
            String headers = "";
            String recordStr = "";
            String text = "";
            for (int i = 0; i < ncols; i++) {
                if (cursor.isFirst()) {
                    String j = cursor.getColumnName(i);
                    String k = "";
                    // lat and lon go through GeoMath.roundValue; every other column is written as
                    // its stored text with ';' turned into '.', on every row.
                    if (i == cursor.getColumnIndex("lat") || i == cursor.getColumnIndex("lon")) {
                        k = String.valueOf(GeoMath.roundValue(cursor.getDouble(i)));
                    } else {
                        k = cursor.getString(i);
                    }
                    headers += j + ";";
                    text += k.replace(";", ".") + ";";
                } else {
                    String k = "";
                    if (i == cursor.getColumnIndex("lat") || i == cursor.getColumnIndex("lon")) {
                        k = String.valueOf(GeoMath.roundValue(cursor.getDouble(i)));
                    } else {
                        k = cursor.getString(i);
                    }
                    recordStr += k.replace(";", ".") + ";";
                }
            }
            if (cursor.isFirst()) {
                csvString += headers + "\n" + text + "\n";
            } else {
                csvString += recordStr + "\n";
            }
            cursor.moveToNext();
        }
        cursor.close();
        this.helper.close();

        return csvString;
    }

    /**
     * Exports the KML placemarks out of the database
     */
    public final String exportKml() {
        // Yields only Placemark elements joined with no separator and no enclosing KML document
        // element; with no rows it returns an empty string.
        String kmlString = "";

        // get data
        Cursor cursor = this.getAllMeasurements();

        // write KML
        cursor.moveToFirst();
        // placeMark accumulates across rows and kmlString is reset to it after each, so it ends
        // with every placemark.
        String placeMark = "";
        while (cursor.getPosition() < cursor.getCount()) {
            String mType = cursor.getString(cursor.getColumnIndexOrThrow("measure_type"));
            String dip = cursor.getString(cursor.getColumnIndexOrThrow("dip"));
            String dipangle = cursor.getString(cursor.getColumnIndexOrThrow("dipangle"));
            String lat = String.valueOf(GeoMath.roundValue(cursor.getDouble(cursor.getColumnIndexOrThrow("lat"))));
            String lng = String.valueOf(GeoMath.roundValue(cursor.getDouble(cursor.getColumnIndexOrThrow("lon"))));
            String quota = cursor.getString(cursor.getColumnIndexOrThrow("quota"));
            String dip_orientation = cursor.getString(cursor.getColumnIndexOrThrow("dip_orientation"));

            placeMark += "<Placemark>";
            placeMark += "<name>";
            placeMark += dip;
            placeMark += "/";
            placeMark += dipangle;

            // The style follows type and orientation: dip with normal or overturned, lineation
            // with normal or opposite. Any other pair appends none of the closing name, styleUrl,
            // Point and coordinates tags.
            if (mType.equals("dip")) {
                if (dip_orientation.equals("normal")) {
                    placeMark += "</name><styleUrl>#dipStyleMap</styleUrl>";
                    placeMark += "<Point>";
                    placeMark += "<coordinates>";
                }
                if (dip_orientation.equals("overturned")) {
                    placeMark += "</name><styleUrl>#overtDipStyleMap</styleUrl>";
                    placeMark += "<Point>";
                    placeMark += "<coordinates>";
                }
            }
            if (mType.equals("lineation")) {
                if (dip_orientation.equals("normal")) {
                    placeMark += "</name><styleUrl>#lineationStyleMap</styleUrl>";
                    placeMark += "<Point>";
                    placeMark += "<coordinates>";
                }
                if (dip_orientation.equals("opposite")) {
                    placeMark += "</name><styleUrl>#oppositeLineationStyleMap</styleUrl>";
                    placeMark += "<Point>";
                    placeMark += "<coordinates>";
                }
            }

            // KML coordinates run longitude, latitude, altitude; quota fills the altitude.
            placeMark += lng + "," + lat + "," + quota;
            placeMark += "</coordinates>";
            placeMark += "<altitudeMode>clampToGround</altitudeMode>";
            placeMark += "</Point>";

            placeMark += "<rotation>";
            placeMark += dipangle;

            placeMark += "</rotation>";

            placeMark += "<Style id=\"fakeID\">";
            placeMark += "<IconStyle>";
            placeMark += "<heading>";
            placeMark += dip;
            placeMark += "</heading>";
            placeMark += "</IconStyle>";
            placeMark += "</Style>";

            placeMark += "</Placemark>";
            kmlString = placeMark;

            cursor.moveToNext();
        }
        cursor.close();
        this.helper.close();

        return kmlString;
    }

}
