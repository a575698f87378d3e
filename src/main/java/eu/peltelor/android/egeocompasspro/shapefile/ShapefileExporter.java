/*
 * Writes every stored measurement to a shapefile in the eGEOCompassPro/shp folder of external
 * storage as soon as an instance is constructed. The constructor defines 13 DBF attribute fields,
 * maps each to a cursor column, reads all rows through MeasurementDatabase.getAllMeasurements, and
 * hands cursor, fields and map to CursorShapefileExporter.exportShapefile with the lon and lat
 * column names.
 */
package eu.peltelor.android.egeocompasspro.shapefile;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import eu.peltelor.android.egeocompasspro.settings.MeasurementDatabase;
import eu.peltelor.android.export.CursorShapefileExporter;

import java.io.IOException;
import java.util.HashMap;

public final class ShapefileExporter {

    /**
     * Shared by all instances and holds the name from the last export, or null when that export
     * failed.
     */
    public static String exportedPath;

    public ShapefileExporter(Context context, String dbPath) {
        // Define columns
        DBFField shpCols[] = new DBFField[13];
        shpCols[0] = new DBFField();
        shpCols[0].setName("meas_date");
        // The DBF date type has a fixed width, so no length is set.
        shpCols[0].setType(DBFDataType.DATE);

        shpCols[1] = new DBFField();
        shpCols[1].setName("dip");
        // With the DBF character type, numeric values are stored as text of up to the given
        // length.
        shpCols[1].setType(DBFDataType.CHARACTER);
        shpCols[1].setLength(15);

        shpCols[2] = new DBFField();
        shpCols[2].setName("dipangle");
        shpCols[2].setType(DBFDataType.CHARACTER);
        shpCols[2].setLength(15);

        shpCols[3] = new DBFField();
        shpCols[3].setName("pitch");
        shpCols[3].setType(DBFDataType.CHARACTER);
        shpCols[3].setLength(15);

        shpCols[4] = new DBFField();
        shpCols[4].setName("strike");
        shpCols[4].setType(DBFDataType.CHARACTER);
        shpCols[4].setLength(15);

        shpCols[5] = new DBFField();
        shpCols[5].setName("meas_type");
        shpCols[5].setType(DBFDataType.CHARACTER);
        // Type and orientation texts get 12 characters here, against 15 for the angles and 20 for
        // body, tag and project.
        shpCols[5].setLength(12);

        shpCols[6] = new DBFField();
        shpCols[6].setName("dip_orient");
        shpCols[6].setType(DBFDataType.CHARACTER);
        shpCols[6].setLength(12);

        shpCols[7] = new DBFField();
        shpCols[7].setName("declinat");
        shpCols[7].setType(DBFDataType.CHARACTER);
        shpCols[7].setLength(12);

        shpCols[8] = new DBFField();
        shpCols[8].setName("quota");
        shpCols[8].setType(DBFDataType.CHARACTER);
        shpCols[8].setLength(12);

        shpCols[9] = new DBFField();
        shpCols[9].setName("gpsaccur");
        shpCols[9].setType(DBFDataType.CHARACTER);
        shpCols[9].setLength(12);

        shpCols[10] = new DBFField();
        shpCols[10].setName("body");
        shpCols[10].setType(DBFDataType.CHARACTER);
        shpCols[10].setLength(20);

        shpCols[11] = new DBFField();
        shpCols[11].setName("tag");
        shpCols[11].setType(DBFDataType.CHARACTER);
        shpCols[11].setLength(20);

        shpCols[12] = new DBFField();
        shpCols[12].setName("project");
        shpCols[12].setType(DBFDataType.CHARACTER);
        shpCols[12].setLength(20);

        // Map the fields
        HashMap<String, String> m = new HashMap<String, String>();
        // measure_date arrives as the local date-time text getAllMeasurements builds, not as
        // stored milliseconds.
        m.put("meas_date", "measure_date");
        m.put("dip", "dip");
        m.put("dipangle", "dipangle");
        m.put("pitch", "pitch");
        m.put("strike", "strike");
        m.put("meas_type", "measure_type");
        m.put("dip_orient", "dip_orientation");
        m.put("declinat", "declination");
        m.put("quota", "quota");
        m.put("gpsaccur", "gpsaccuracy");
        m.put("body", "body");
        m.put("tag", "tag");
        m.put("project", "project");

        // Extract measurements from the database
        MeasurementDatabase eGEODb = new MeasurementDatabase(context);
        // getAllMeasurements sets eGEODb.helper through open(), which is why eGEODb.helper can be
        // closed below.
        Cursor cursor = eGEODb.getAllMeasurements();

        // Write the shapefile
        String folderPath = Environment.getExternalStorageDirectory().getPath() + "/eGEOCompassPro/shp/";
        try {
            exportedPath = CursorShapefileExporter.exportShapefile(folderPath, dbPath, cursor, shpCols, m, "lon", "lat");
        } catch (IOException e) {
            e.printStackTrace();
            // Clearing the name on failure keeps an earlier export's name from standing as this
            // result.
            exportedPath = null;
        }
        // Placed after the try, so the cursor and helper close after a success and after an
        // IOException alike.
        cursor.close();
        eGEODb.helper.close();
    }

}
