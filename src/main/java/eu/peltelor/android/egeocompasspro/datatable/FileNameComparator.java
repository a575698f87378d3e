/*
 * Orders files by name, descending: the second name is compared with the first, so "b.csv" sorts
 * before "a.csv".
 */
package eu.peltelor.android.egeocompasspro.datatable;

import java.io.File;
import java.util.Comparator;

final class FileNameComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
	File file1 = (File) first;
	File file2 = (File) second;
	return file2.getName().compareTo(file1.getName());
    }
}
