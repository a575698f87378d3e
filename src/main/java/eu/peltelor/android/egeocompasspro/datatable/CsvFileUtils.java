package eu.peltelor.android.egeocompasspro.datatable;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;

/**
 * Class that provides utilities related to CSV files
 */
public final class CsvFileUtils {

    /**
     * Filter used to filter only .csv extension files
     * 
     */
    private static ExtensionFileFilter csvFilter = new ExtensionFileFilter(".csv"); //$NON-NLS-1$
    /**
     * Default directory to save .csv files
     */
    private static String csvDirectory = Environment.getExternalStorageDirectory() + "/eGEOCompassPro"; //$NON-NLS-1$

    /**
     * Returns an array containing the .csv files available on the SD Card
     * 
     * @return an array containing the .csv files available on the SD Card
     */
    public static File[] listCsvFiles() {
	// Only plain files ending in ".csv" directly inside the directory are listed.
	File[] files = new File(csvDirectory).listFiles(csvFilter);
	// the directory may not exist or may not be readable
	if (files == null) {
	    return new File[0];
	}
	// Files are sorted by name in descending order, e.g. "b.csv" before "a.csv".
	Arrays.sort(files, new FileNameComparator());
	return files;
    }
}
