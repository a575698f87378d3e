/*
 * Stand-in for the outside dBase writer library that the shapefile export names (not served):
 * it collects the columns and records and hands the writing of the .dbf file on to JavaDBF.
 */
package dbf.io.core;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFException;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DbfWriter {

   private final File file;
   private DBFField[] fields;
   private final List<Object[]> records = new ArrayList<Object[]>();

   public DbfWriter(File file) {
      this.file = file;
   }

   public void setFields(ShapeColumn[] columns) throws DbfException {
      DBFField[] result = new DBFField[columns.length];
      try {
         for (int i = 0; i < columns.length; i++) {
            ShapeColumn column = columns[i];
            DBFField field = new DBFField();
            field.setName(column.getName());
            field.setType(DBFDataType.fromCode(column.type));
            if (column.type != 'D' && column.type != 'L') {
               field.setLength(column.getLength());
            }
            if (column.hasDecimals()) {
               field.setDecimalCount(1);
            }
            result[i] = field;
         }
      } catch (RuntimeException e) {
         throw new DbfException("Invalid column: " + e.getMessage(), e);
      }
      this.fields = result;
   }

   public void addRecord(Object[] values) throws DbfException {
      if (fields == null || values.length != fields.length) {
         throw new DbfException("A record needs one value a column", null);
      }
      records.add(values);
   }

   public void write() throws DbfException {
      try (OutputStream out = new FileOutputStream(file)) {
         DBFWriter writer = new DBFWriter(out);
         writer.setFields(fields);
         for (Object[] record : records) {
            writer.addRecord(record);
         }
         writer.close();
      } catch (IOException | DBFException e) {
         throw new DbfException("Cannot write " + file + ": " + e.getMessage(), e);
      }
   }
}
