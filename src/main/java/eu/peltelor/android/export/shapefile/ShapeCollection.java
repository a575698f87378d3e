package eu.peltelor.android.export.shapefile;

import com.linuxense.javadbf.DBFField;

import java.util.HashMap;

/**
 * Class that holds the records to export to a shapefile, keeping track of their bounding box
 * 
 *  
 */
public final class ShapeCollection extends HashMap {
   /**
    * Bounding box in the order minX, minY, maxX, maxY. It is read by the getters below and written
    * into both file headers. The first record sets it, so a coordinate of 0 counts like any other.
    */
   double[] bounds= {0,0,0,0};
   DBFField[] fields;

   public ShapeCollection(DBFField[] fields) {
      super();
      this.fields = fields;
   }
   
   public final double getMinX(){
      return bounds[0];
   }
   
   public final double getMinY(){
      return bounds[1];
   }
   public final double getMaxX(){
      return bounds[2];
   }
   
   public final double getMaxY(){
      return bounds[3];
   }
   
   public final DBFField[] getFields() {
      return fields;
   }
   
   @Override
   public final Object put(Object key, Object value){
      return addShape((Integer)key, (ShapeRecord) value); 
   }

   public final ShapeRecord addShape(Integer key, ShapeRecord record) {

      ShapeRecord newValue = record;
      double x = newValue.x;
      double y = newValue.y;
      if (isEmpty()) {
         bounds[0] = x;
      } else {
         if (x < bounds[0])
            bounds[0] = x;
      }
      if (isEmpty()) {
         bounds[1] = y;
      } else {
         if (y < bounds[1])
            bounds[1] = y;
      }
      if (isEmpty()) {
         bounds[2] = x;
      } else {
         if (x > bounds[2])
            bounds[2] = x;
      }
      if (isEmpty()) {
         bounds[3] = y;
      } else {
         if (y > bounds[3])
            bounds[3] = y;
      }

      return (ShapeRecord) super.put(key, record);

   }


}
