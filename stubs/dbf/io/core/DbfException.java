/*
 * Stand-in for the outside dBase writer library that the shapefile export names (not served):
 * the error it reports, an IOException.
 */
package dbf.io.core;

import java.io.IOException;

public class DbfException extends IOException {

   public DbfException(String message, Throwable cause) {
      super(message, cause);
   }
}
