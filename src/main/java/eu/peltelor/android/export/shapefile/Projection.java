/*
 * Each constant carries the exact well-known-text line that getPrjContent returns for writing to a
 * shapefile's .prj file.
 */
package eu.peltelor.android.export.shapefile;

/**
 * Coordinate systems that a shapefile's .prj can declare. The writer stores longitude and
 * latitude unchanged, so its content is that of WGS 84 geographic coordinates.
 */
public enum Projection {
   /**
    * The spheroid gives the WGS 84 semi-major axis in metres and the inverse flattening, and the
    * unit size is one degree in radians (π/180).
    */
   EPSG4326("GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\",6378137.0,298.257223563]],"
         + "PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]]");

   private final String prjContent;

   Projection(String prjContent) {
      this.prjContent = prjContent;
   }

   public final String getPrjContent() {
      return prjContent;
   }
}
