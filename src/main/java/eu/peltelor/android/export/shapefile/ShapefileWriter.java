/*
 * Writes a point shapefile from a ShapeCollection whose keys run from 1 to its size. The
 * constructor copies the record count and bounding box, and writeShapefile picks an unused base
 * name. It then writes the .shp header and records, the .shx header and index entries, the .dbf
 * attribute table through DBFWriter, and finally the .prj text. The header classes read
 * contentLength and the bounds back from this writer, and the value returned is the base name
 * actually used.
 */
package eu.peltelor.android.export.shapefile;

import com.linuxense.javadbf.DBFException;
import com.linuxense.javadbf.DBFWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Main class for generating shapefile components
 *  
 */
public final class ShapefileWriter {
   /**
    * Copied at construction and used as the record count of both the .shp and .shx files.
    */
   int recordCount;
   private ShapeCollection shapes;
   private String fileName = null;
   int contentLength;
   double minX;
   double minY;
   double maxX;
   double maxY;

   public ShapefileWriter(ShapeCollection shapes) {
      recordCount=shapes.size();
      this.shapes = shapes;
      // written as the content length (in 16-bit words) of each record
      this.contentLength = 10;
      // The bounds are copied once, so they cover only the records present at construction.
      this.minX = shapes.getMinX();
      this.minY = shapes.getMinY();
      this.maxX = shapes.getMaxX();
      this.maxY = shapes.getMaxY();
   }

   /**
    * shapefile is the folder path and is joined to fileName by plain string concatenation, so it
    * needs a trailing separator for the files to land inside that folder.
    */
   public final String writeShapefile(String shapefile, String fileName) throws IOException {
      boolean dirReady = false;

      if (new File(shapefile).exists()) {
         dirReady = true;
      } else {
         if (new File(shapefile).mkdirs())
            dirReady = true;
      }

      // If the folder neither exists nor can be created, nothing is written and the method returns
      // this.fileName, which is null on a first call.
      if (dirReady) {
         this.fileName = fileName;
         String baseFilePath;
         File baseFile = new File(shapefile + fileName + ".shp");
         int i=1;
         // Only the .shp name is checked; if "survey.shp" and "survey-1.shp" already exist, every
         // file is written under "survey-2".
         while (baseFile.exists()) {
            String vers="-"+i;
            this.fileName = fileName+vers;
            baseFile = new File(shapefile + this.fileName + ".shp");       
            i++;
         }
         
         baseFilePath = shapefile + this.fileName;

         File shpFile = new File(baseFilePath + ".shp");
         File shxFile = new File(baseFilePath + ".shx");
         File dbfFile = new File(baseFilePath + ".dbf");
         File prjFile = new File(baseFilePath + ".prj");

         byte[] shpHeader;
         byte[] shxHeader;

         // Files are written in the order .shp, .shx, .dbf, .prj. An exception closes the file being
         // written, stops the remaining files and leaves the earlier ones on disk.
         try (FileOutputStream fos = new FileOutputStream(shpFile)) {
            MainFileHeader mainHeader = new MainFileHeader(this, recordCount);
            shpHeader = mainHeader.bytes;
            fos.write(shpHeader);

            ShapeRecord record;
            // Records are looked up by keys 1 to recordCount, which is how CursorShapefileExporter
            // numbers them; i reuses the counter from the name search.
            for (i = 1; i <= recordCount; i++) {
               record = (ShapeRecord) shapes.get(i);
               ShapeRecordHeader rh = new ShapeRecordHeader(this, i, record.x, record.y);
               fos.write(rh.bytes);
            }
         } catch (IOException e) {
            e.printStackTrace();
            System.err.println("Error: " + e.getMessage());
            throw e;
         }

         try (FileOutputStream fos = new FileOutputStream(shxFile)) {
            IndexFileHeader ixHeader = new IndexFileHeader(this, recordCount);
            shxHeader = ixHeader.bytes;
            fos.write(shxHeader);
            byte[] idxBytes;
            for (i = 1; i <= recordCount; i++) {
               IndexRecordHeader irh = new IndexRecordHeader(this, i);
               idxBytes = irh.bytes;
               fos.write(idxBytes);
            }
         } catch (IOException e) {
            e.printStackTrace();
            System.err.println("Error: " + e.getMessage());
            throw e;
         }
         DBFWriter dbfWriter;

         try {
            // Any existing .dbf with the chosen name is removed before DBFWriter creates it.
            if (dbfFile.exists())
               dbfFile.delete();
            dbfWriter = new DBFWriter(dbfFile);
            dbfWriter.setFields(shapes.getFields());
         } catch (DBFException e1) {
            e1.printStackTrace();
            System.err.println("Error: " + e1.getMessage());
            throw new IOException(e1);
         }
         Object[] row;
         // Rows are added in key order, so row n of the .dbf belongs to record n of the .shp.
         for (i = 1; i <= shapes.size(); i++) {
            row = ((ShapeRecord) shapes.get(i)).attributes;
            try {
               dbfWriter.addRecord(row);
            } catch (DBFException e) {
               e.printStackTrace();
               // A skipped row would pair every later attribute row with the wrong point.
               throw new IOException(e);
            }
         }
         try {
            dbfWriter.write();
         } catch (DBFException e) {
            e.printStackTrace();
            System.err.println("Error: " + e.getMessage());
            throw new IOException(e);
         }

         try (FileOutputStream fos = new FileOutputStream(prjFile)) {
            // getBytes encodes the text with the platform default charset.
            fos.write(Projection.EPSG4326.getPrjContent().getBytes());

         } catch (FileNotFoundException e) {
            e.printStackTrace();
            System.err.println("Error: " + e.getMessage());
            throw e;
         } catch (IOException e) {
            e.printStackTrace();
            System.err.println("Error: " + e.getMessage());
            throw e;
         }
      }
      // Returns the base name without folder or extension, for example "survey-2".
      return (this.fileName);

   }  
}
