/*
 * Loads measurement rows from a semicolon-separated file into the measurements table, in the
 * layout exportCsv writes. importCsv checks the header's field count, then turns each later line
 * into the 16 values insertMeasurement takes, parsing the date text back to epoch milliseconds.
 * Each insert opens and closes the database on its own, so rows stored before a failing record
 * stay in the table.
 */
package eu.peltelor.android.egeocompasspro.settings;

import android.content.Context;
import android.widget.Toast;

import eu.peltelor.android.egeocompasspro.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class CsvImporter {

    /**
     * Static, so it holds the file of the latest importCsv call for every caller.
     */
    private static File file;

    /**
     * Returns false with a toast when the header is missing or does not have 17 fields, and throws
     * when the file is not a readable file or a record's date does not parse. Returns true
     * otherwise.
     */
    public static boolean importCsv(final String filename, final Context context) throws IOException {
        file = new File(filename);
        if (file.isFile() && file.canRead()) {
            FileReader fr = new FileReader(file);
            BufferedReader reader = new BufferedReader(fr);
            MeasurementDatabase eGEODb = new MeasurementDatabase(context);

            // check for the file header
            String header = reader.readLine();
            if (header == null) {
                Toast.makeText(context, context.getString(R.string.data_table_csv_empty),
                        Toast.LENGTH_LONG).show();
                reader.close();
                return false;
            }
            // exportCsv ends each of its 16 column names with ';', and limit -1 keeps the trailing
            // empty field, giving 17.
            String h[] = header.split(";", -1);
            if (h.length != 17) {
                Toast.makeText(context, R.string.data_table_csv_header_invalid,
                        Toast.LENGTH_LONG).show();
                reader.close();
                return false;
            }

            // read each record and store it in the database
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
            String record = reader.readLine();
            while (record != null) {
                // Fields follow the getAllMeasurements column order: l[0] is _id, kept as the row
                // id, and l[13] is the local date-time text.
                final String l[] = record.split(";", -1);
                String dateStr = l[13];
                Date date = null;
                try {
                    date = formatter.parse(dateStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                    reader.close();
                    throw new IOException("Bad date in record: " + record, e);
                }
                long msSinceEpoch = date.getTime();
                // A row whose _id is already taken is not stored; insert returns -1 and reading
                // goes on.
                eGEODb.insertMeasurement(Integer.valueOf(l[0]), Integer.parseInt(l[1]),
                        Integer.parseInt(l[2]), Integer.parseInt(l[3]), Integer.parseInt(l[4]),
                        l[5], l[6], Double.parseDouble(l[7]), Double.parseDouble(l[8]),
                        Double.parseDouble(l[9]), Double.parseDouble(l[10]),
                        Double.parseDouble(l[11]), l[12], msSinceEpoch, l[14], l[15]);
                record = reader.readLine();
            }
            reader.close();
        } else {
            throw new FileNotFoundException(filename + " is not a readable file");
        }

        return true;
    }
}
