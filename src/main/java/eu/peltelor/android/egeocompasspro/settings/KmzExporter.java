/*
 * Packs a KML file and a set of raw resource images into a KMZ zip in the eGEOCompassPro folder on
 * external storage. Each resource id becomes a ".png" entry named after its resource entry, and
 * then the KML file, read from the same folder, is added under its own name. An existing output
 * file is never overwritten; numbered names are tried until one is free.
 */
package eu.peltelor.android.egeocompasspro.settings;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class KmzExporter { 
    
    /**
     * Returns the name actually written, which differs from filename + ".kmz" when that file
     * already exists. Null is returned when writing failed.
     */
    public static String writeKmz(Context c, String filename, int[] ids) {
        
        String tempFilename = filename + ".kmz"; 

        byte[] buffer = new byte[1024];
        File tempFile = new File(Environment.getExternalStorageDirectory().getPath() + "/eGEOCompassPro/" + tempFilename);
        int suffix = 1;

        
        // With filename "survey.kml" the first try is "survey.kml.kmz"; if taken, the stem before
        // the first "." gives "survey-1.kml.kmz", then the stem before the first "-" gives
        // "survey-2.kml.kmz", and so on.
        while(tempFile.exists()){
            String preeFilename = "";
            String fileExt = tempFilename.substring(tempFilename.indexOf("."), tempFilename.length());
            if(tempFilename.indexOf("-") > 0 ){
                preeFilename = tempFilename.substring(0,tempFilename.indexOf("-"));
            }else{
                preeFilename = tempFilename.substring(0,tempFilename.indexOf("."));
            }
            tempFilename = preeFilename + "-" + suffix + fileExt;
            tempFile = new File(Environment.getExternalStorageDirectory().getPath() + "/eGEOCompassPro/" + tempFilename);
            
            suffix++;
        }
        
        File outFile = tempFile;
        File directory = Environment.getExternalStorageDirectory();
        
        InputStream in = null;
        InputStream kml = null;
        ZipOutputStream zos = null;
        try {
            
            // load up the overlay images
            
            zos = new ZipOutputStream(new FileOutputStream(outFile));
        // The one 1024-byte buffer is reused by every copy loop; each write takes only the count
        // of bytes filled by the read before it.
        for (int i = 0; i < ids.length; i++) {
            String resName = c.getResources().getResourceEntryName(ids[i]) + ".png";
            in = c.getResources().openRawResource(ids[i]);
            
            zos.putNextEntry(new ZipEntry(resName));
            
            int count;
            while ((count = in.read(buffer)) > 0) {
                zos.write(buffer, 0, count);
            }
            
            zos.closeEntry();
            in.close();
        }
            // add the kml file itself
            kml = new FileInputStream(directory + "/eGEOCompassPro/" + filename);
                 
                 // The KML entry sits at the zip root beside the images.
                 zos.putNextEntry(new ZipEntry(filename));
                 
                 int count;
                 while ((count = kml.read(buffer)) > 0) {
                     zos.write(buffer, 0, count);
                 }
                 
                 zos.closeEntry();
                 kml.close();
            
            zos.close();
            
        } catch (IOException ioe) {
            // Logged, the open streams are closed and null tells the caller no KMZ was written.
            Log.d("LOG", "****IOEXCEPTION OCCURRED in ZiptoKMZ!****");
            // A missing eGEOCompassPro folder or KML file also ends up here, because the file
            // streams report those as IOExceptions.
            try {
                if (in != null) in.close();
                if (kml != null) kml.close();
                if (zos != null) zos.close();
            } catch (IOException closing) {
                Log.d("LOG", "****IOEXCEPTION OCCURRED closing the KMZ streams!****");
            }
            return null;
        }
        
        // Only the file name is returned, not its path.
        return tempFilename;
    } 
}
