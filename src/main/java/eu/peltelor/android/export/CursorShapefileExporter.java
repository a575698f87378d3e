package eu.peltelor.android.export;

import dbf.io.core.ShapeColumn;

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
    * @param cols the columns definition (see {@link ShapeColumn})
    * @param colMap a {@link HashMap} with association between the names ({@link ShapeColumn#getName()}) and the column names in the DB
    * @param xColumn the name of the x coordinate column in the DB
    * @param yColumn the name of the y coordinate column in the DB
    * @return the name of the file that would contain the result data
    * @throws IOException thrown if any error occurs
    */
   public static String exportShapefile(
         String exportFolder,
         String baseName,
         Cursor c,
         ShapeColumn[] cols,
         HashMap colMap,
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

            // dBase field types: 'C', 'D', 'F', 'L', 'N'
            switch (cols[i].type) {
            // The case labels are the character codes of the dBase type letters: 67 'C', 68 'D',
            // 70 'F', 78 'N', 76 'L'.
            case 67:
               String s = c.getString(c.getColumnIndexOrThrow((String) colMap.get(cols[i].getName())));
               idata = new String(s);
               break;
            case 68:
               String dateStr = c.getString(c.getColumnIndexOrThrow((String) colMap.get(cols[i].getName())));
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
            case 70:
          	  	String colName = (String) colMap.get(cols[i].getName());
          	  	colName.equals("declination");
          	  	
               Double d = c.getDouble(c.getColumnIndexOrThrow(colName));
               idata = new Double(d.doubleValue());
               break;
            case 78:
               Double n = c.getDouble(c.getColumnIndexOrThrow((String) colMap.get(cols[i].getName())));
               idata = new Double(n.doubleValue());
               break;
            case 76:
               int id = c.getInt(c.getColumnIndexOrThrow((String) colMap.get(cols[i].getName())));
            
            // Logical fields: 0 becomes false and any other integer becomes true.
            Boolean b = new Integer(id).intValue() == 0? new Boolean(false) : new Boolean(true);
            idata = (boolean)b;
               break;
            default:
               // Every column type must be one of the five above. Any other type aborts the whole
               // export before a file is written.
               throw new IllegalArgumentException("Unknown data type");
            }
            attribs[i] = idata;
         }
         // x and y come from their own columns and need not appear in cols or colMap.
         Double x = c.getDouble(c.getColumnIndexOrThrow(xColumn));
         Double y = c.getDouble(c.getColumnIndexOrThrow(yColumn));
         ShapeRecord rec = new ShapeRecord(x.doubleValue(), y.doubleValue(), attribs);
         shpRecords.addShape(new Integer(index), rec);
         // Advance only after the record is stored, so the key index and the cursor row stay in
         // step.
         c.move(1);
         index++;
      }

      ShapefileWriter shpfileTest = new ShapefileWriter(shpRecords);
      return shpfileTest.writeShapefile(exportFolder, baseName);
   }
}
