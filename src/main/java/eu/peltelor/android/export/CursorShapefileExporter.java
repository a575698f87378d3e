package eu.peltelor.android.export;

import com.linuxense.javadbf.DBFField;

import android.database.Cursor;

import eu.peltelor.android.export.shapefile.ShapeCollection;
import eu.peltelor.android.export.shapefile.ShapeRecord;
import eu.peltelor.android.export.shapefile.ShapefileWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Class for exporting data from a {@link Cursor} to a series of Shapefile files.
 *  
 * 
 */

public final class CursorShapefileExporter {
   /**
    * Export data from a Cursor to a shapefile.
    * In particular, four different files will be exported:<BR>
    * <ul>
    *  <li><code>.shp</code>, with all the geometries;</li>
    *  <li><code>.shx</code>, with an index of the geometries</li>
    *  <li><code>.dbf</code>, with the attributes of the geometries</li>
    *  <li><code>.prj</code>, with the coordinate system</li>
    * </ul> 
    * 
    * @param exportFolder the absolute path of the folder where the file will be exported to
    * @param baseName the name that will be used to create all the different files
    * @param c the {@link Cursor} with the data to export
    * @param cols the columns definition (see {@link DBFField})
    * @param colMap a {@link HashMap} with association between the names ({@link DBFField#getName()}) and the column names in the DB
    * @param xColumn the name of the x coordinate column in the DB
    * @param yColumn the name of the y coordinate column in the DB
    * @return the name of the file that would contain the result data
    * @throws IOException thrown if any error occurs
    */
   public static String exportShapefile(
         String exportFolder,
         String baseName,
         Cursor c,
         DBFField[] cols,
         HashMap<String, String> colMap,
         String xColumn,
         String yColumn) throws IOException {
      
      // Records are keyed 1..n in cursor order. ShapefileWriter looks them up with exactly those
      // keys, so the numbering must stay contiguous from 1.
      ShapeCollection shpRecords = new ShapeCollection(cols);
      int counter = c.getCount();
      int index = 1;
      // A fresh cursor sits before the first row, so moving by 1 lands on row 0. On an empty
      // cursor it lands after the last row, the loop is skipped, and a shapefile with no records
      // is written.
      c.move(index);

      // "kk" reads hours 1-24, so stored dates must use that form.
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");

      while (!c.isAfterLast()) {

         Object[] attribs = new Object[cols.length];

         for (int i = 0; i < cols.length; i++) {
            Object idata;

            switch (cols[i].getType()) {
            case CHARACTER:
               idata = c.getString(c.getColumnIndexOrThrow(colMap.get(cols[i].getName())));
               break;
            case DATE:
               String dateStr = c.getString(c.getColumnIndexOrThrow(colMap.get(cols[i].getName())));
               Date date = null;
               // A date that fails to parse is logged and stored as null, and the row is still
               // exported.
               try {
                  date = dateFormat.parse(dateStr);
               } catch (ParseException e) {
                  e.printStackTrace();
               }
               idata = date;
               break;
            case FLOATING_POINT:
            case NUMERIC:
               idata = c.getDouble(c.getColumnIndexOrThrow(colMap.get(cols[i].getName())));
               break;
            case LOGICAL:
               // Logical fields: 0 becomes false and any other integer becomes true.
               idata = c.getInt(c.getColumnIndexOrThrow(colMap.get(cols[i].getName()))) != 0;
               break;
            default:
               // Every column type must be one of the five above. Any other type aborts the whole
               // export before a file is written.
               throw new IllegalArgumentException("Unknown data type");
            }
            attribs[i] = idata;
         }
         // x and y come from their own columns and need not appear in cols or colMap.
         double x = c.getDouble(c.getColumnIndexOrThrow(xColumn));
         double y = c.getDouble(c.getColumnIndexOrThrow(yColumn));
         ShapeRecord rec = new ShapeRecord(x, y, attribs);
         shpRecords.addShape(index, rec);
         // Advance only after the record is stored, so the key index and the cursor row stay in
         // step.
         c.move(1);
         index++;
      }

      ShapefileWriter shpfileTest = new ShapefileWriter(shpRecords);
      return shpfileTest.writeShapefile(exportFolder, baseName);
   }
}
