/*
 * Exports every stored measurement as a shapefile named "giaciture" in the eGEOCompassPro/shp
 * folder on external storage, with all the work done in the constructor. Twelve DBF attribute
 * fields are defined and each is mapped to a cursor column; the cursor from MeasurementDatabase is
 * handed with both to CursorShapefileExporter, together with "lon" and "lat". The cursor and the
 * database helper are closed afterwards.
 */
package eu.peltelor.android.egeocompasspro.settings;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import java.io.IOException;
import java.util.HashMap;

import eu.peltelor.android.export.CursorShapefileExporter;

public final class ShapefileExporter {

    
	public ShapefileExporter(Context context) {
		
		String path;
		Cursor cursor;
		HashMap<String, String> columnMap;
		DBFField[] columnDefinitions;

		// define the shapefile fields
		columnDefinitions = new DBFField[12];

        // number
		columnDefinitions[0] = new DBFField();
        // dBase field names are limited to ten characters, and every name defined here stays
        // within that limit.
        columnDefinitions[0].setName("dip");
        columnDefinitions[0].setType(DBFDataType.NUMERIC);
        columnDefinitions[0].setLength(6);
        // A width of 6 counts the sign and the decimal point, so values such as -89.9 or 359.9
        // fit.
        columnDefinitions[0].setDecimalCount(1);
        
		// Same numeric settings as dip: width 6, one decimal.
		columnDefinitions[1] = new DBFField();
        columnDefinitions[1].setName("dipangle");
        columnDefinitions[1].setType(DBFDataType.NUMERIC);
        columnDefinitions[1].setLength(6);
        columnDefinitions[1].setDecimalCount(1);
        
        columnDefinitions[2] = new DBFField();
        columnDefinitions[2].setName("pitch");
        columnDefinitions[2].setType(DBFDataType.NUMERIC);
        columnDefinitions[2].setLength(6);
        columnDefinitions[2].setDecimalCount(1);
        
        columnDefinitions[3] = new DBFField();
        columnDefinitions[3].setName("strike");
        columnDefinitions[3].setType(DBFDataType.NUMERIC);
        columnDefinitions[3].setLength(6);
        columnDefinitions[3].setDecimalCount(1);

        // string
        columnDefinitions[4] = new DBFField();
        // Text columns have an explicit width, here 15 characters.
        columnDefinitions[4].setName("meas_type");
        columnDefinitions[4].setType(DBFDataType.CHARACTER);
        columnDefinitions[4].setLength(15);
        
        columnDefinitions[5] = new DBFField();
        columnDefinitions[5].setName("orientat");
        columnDefinitions[5].setType(DBFDataType.CHARACTER);
        columnDefinitions[5].setLength(15);
        
        columnDefinitions[6] = new DBFField();
        columnDefinitions[6].setName("declin");
        columnDefinitions[6].setType(DBFDataType.CHARACTER);
        // declin and quota are stored as text 12 characters wide, not as numbers.
        columnDefinitions[6].setLength(12);
        
        columnDefinitions[7] = new DBFField();
        columnDefinitions[7].setName("quota");
        columnDefinitions[7].setType(DBFDataType.CHARACTER);
        columnDefinitions[7].setLength(12);
        
        columnDefinitions[8] = new DBFField();
        columnDefinitions[8].setName("gpsaccur");
        columnDefinitions[8].setType(DBFDataType.NUMERIC);
        columnDefinitions[8].setLength(5);
        // Width 5 with one decimal holds values up to 999.9.
        columnDefinitions[8].setDecimalCount(1);
        
        // date        
        columnDefinitions[9] = new DBFField();
        columnDefinitions[9].setName("meas_date");
        // DBF date fields have a fixed width, so no length is set.
        columnDefinitions[9].setType(DBFDataType.DATE);
        
        columnDefinitions[10] = new DBFField();
        columnDefinitions[10].setName("tag");
        columnDefinitions[10].setType(DBFDataType.CHARACTER);
        columnDefinitions[10].setLength(15);

        columnDefinitions[11] = new DBFField();
        columnDefinitions[11].setName("project");
        columnDefinitions[11].setType(DBFDataType.CHARACTER);
        columnDefinitions[11].setLength(15);


        // define mapping for shapefile fields
        columnMap = new HashMap<String, String>();

        // Keys must match the DBFField names above exactly; values are the cursor's column
        // names.
        columnMap.put("dip", "dip");
        columnMap.put("dipangle", "dipangle");
        columnMap.put("pitch", "pitch");
        columnMap.put("strike", "strike");
        
        // Several keys differ from their columns, for example "orientat" reads "dip_orientation",
        // so renaming a database column means changing only the value here.
        columnMap.put("meas_type", "measure_type");
        columnMap.put("orientat", "dip_orientation");
        columnMap.put("declin", "declination");
        columnMap.put("quota", "quota");
        columnMap.put("gpsaccur", "gpsaccuracy");
                
        columnMap.put("meas_date", "measure_date");
        columnMap.put("tag", "tag");
        columnMap.put("project", "project");
        

        // get the shapefile data
        MeasurementDatabase db = new MeasurementDatabase(context);
        // The exporter reads this cursor, so it must stay open until the export call returns.
        cursor = db.getAllMeasurements();

        // want to store the shapefile on external storage
        path = Environment.getExternalStorageDirectory().getPath() + "/eGEOCompassPro/shp/";

        // export the shapefile
        try {
        	// "lon" and "lat" are not among the twelve mapped fields.
        	CursorShapefileExporter.exportShapefile(path, "giaciture", cursor, columnDefinitions, columnMap, "lon", "lat");
        } catch (IOException e) {
        	// The failure is printed and not rethrown, so the constructor completes either way.
        	e.printStackTrace();
        }
        // Closing sits after the try, so the cursor and the helper are closed whether or not the
        // export threw an IOException.
        cursor.close();
        db.helper.close();
	}
}
