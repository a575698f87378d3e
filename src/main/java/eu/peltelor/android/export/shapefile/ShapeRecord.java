package eu.peltelor.android.export.shapefile;

/**
 * Class that holds the data of a shape's record.
 * 
 *  
 */
public final class ShapeRecord {
   double x;
   double y;
   /**
    * Held by reference. Its order must match the DBFField array given to ShapeCollection.
    */
   Object[] attributes;

   public ShapeRecord(double x, double y, Object[] attributes) {
      this.x = x;
      this.y = y;
      this.attributes = attributes;
   }
}
