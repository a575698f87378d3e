/*
 * Stand-in for the outside dBase writer library that the shapefile export names (not served):
 * a column definition of the .dbf table. The writing itself is handed on to JavaDBF.
 */
package dbf.io.core;

public class ShapeColumn {

   /** The dBase type letter: 'C', 'D', 'F', 'L' or 'N'. */
   public byte type;

   private String name;
   private int length;
   private boolean decimals;

   public void setName(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   public void setType(byte type) {
      this.type = type;
   }

   public void setLength(int length) {
      this.length = length;
   }

   int getLength() {
      return length;
   }

   /** Numeric columns keep one decimal: "360.0" fits a width of 6, "999.9" a width of 5. */
   public void enableDecimals() {
      this.decimals = true;
   }

   boolean hasDecimals() {
      return decimals;
   }
}
