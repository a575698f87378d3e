package eu.peltelor.android.egeocompasspro.datatable;

import java.io.File;
import java.io.FileFilter;

/**
 * File filter that accepts only files with the required extension.
 * 
 */
public final class ExtensionFileFilter implements FileFilter {

    /**
     * file extension
     */
    private String extension;

    /**
     * @param extension
     *            file extension
     */
    public ExtensionFileFilter(String extension) {
	this.extension = extension;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.FileFilter#accept(java.io.File)
     */
    @Override
    public boolean accept(File pathname) {
	// Directories are rejected even when their names match. The match is case-sensitive, so
	// "data.CSV" fails a ".csv" filter.
	return (pathname.isFile() && pathname.getName().endsWith(extension));
    }

}
