/*
 * Robolectric tests for the DataTable activity and the MeasurementDatabase exports and import
 * behind it. Each test seeds three measurements, opens the table through an intent carrying
 * package-prefixed boolean extras, and then drives menu items, context items and confirmation
 * dialogs. Afterwards it inspects the CSV, KMZ and shapefile files written under the
 * eGEOCompassPro folder of external storage. setUp marks that storage mounted because every export
 * checks it. Exported names start with the date in yyyyMMdd form, and a repeated export gains a -1
 * suffix instead of overwriting.
 */
package eu.peltelor.android.egeocompasspro.datatable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.linuxense.javadbf.DBFReader;

import eu.peltelor.android.egeocompasspro.EGEOCompassPro;
import eu.peltelor.android.egeocompasspro.R;
import eu.peltelor.android.egeocompasspro.settings.MeasurementDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class DataTableTest {

    /**
     * A fixed timestamp in milliseconds; the seeded rows are one minute apart from it, so
     * newest-first order is always rows 3, 2, 1.
     */
    static final long T0 = 1_700_000_000_000L;
    private Context app;
    private MeasurementDatabase db;
    private File folder;
    private String today;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new MeasurementDatabase(app);
        // Exports refuse to write unless this state is mounted, and
        // exportsCsvAndRefusesWhenItCannot switches it to removed and back.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = new File(Environment.getExternalStorageDirectory(), "eGEOCompassPro");
        // Export file names begin with this string, so the tests rebuild expected names from it.
        today = new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    private void seed() {
        // The arguments follow the CSV columns after _id, so the rows get ids 1 to 3. Row 2 has no
        // fix (all zeros) and a semicolon in its note, and row 3 has a pitch and a negative
        // declination.
        db.insertMeasurementAutoId(5, 30, 0, 275, "dip", "normal", 46.1234567891, 11.5, 1.5, 1200, 4, "first", T0, "-", "Alps");
        db.insertMeasurementAutoId(120, 40, 0, 30, "lineation", "opposite", 0, 0, 0, 0, 0, "a; b", T0 + 60_000, "-", "Alps");
        db.insertMeasurementAutoId(250, 70, 12, 160, "dip", "overturned", 50.5, 20.75, -2, 500, 12, "", T0 + 120_000, "-", "Andes");
    }

    private DataTable open(boolean locked) {
        // Only string01 varies. It is the flag that makes every export answer with the
        // unavailable-in-unregistered-mode dialog.
        String pkg = app.getPackageName() + ".";
        Intent intent = new Intent(app, DataTable.class).putExtra(pkg + "string01", locked)
                .putExtra(pkg + "string05", false).putExtra(pkg + "string07", false);
        return Robolectric.buildActivity(DataTable.class, intent).setup().get();
    }

    private static void yes() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirms the latest dialog, then idles the main looper so the work its button posts
        // finishes before the assertions.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a file in the chooser, handing it the row view as a laid-out list would. */
    private static void pick(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int count() {
        // The number of stored measurements, read straight from the database rather than through
        // the table's adapter.
        return db.getAllMeasurements().getCount();
    }

    @Test
    public void listsNewestFirst() {
        seed();
        DataTable table = open(false);
        ListView list = table.getListView();
        assertEquals(3, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("3 Andes 250 70 12 dip overturned", text(newest, R.id.DataRowTextView_ID) + " " + text(newest, R.id.DataRowTextViewPROJECT)
                + " " + text(newest, R.id.DataRowTextViewDIP) + " " + text(newest, R.id.DataRowTextViewDIPANGLE) + " "
                + text(newest, R.id.DataRowTextViewPITCH) + " " + text(newest, R.id.DataRowTextViewTYPE) + " "
                + text(newest, R.id.DataRowTextViewORIENTATION));
        assertTrue(text(newest, R.id.DataRowTextViewDATE).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        View oldest = list.getAdapter().getView(2, null, list);
        // Dip values are zero-padded to three digits, so 5 shows as "005".
        assertEquals("005", text(oldest, R.id.DataRowTextViewDIP));
        assertEquals(R.drawable.dipimgsmall_overturned_thumb, shadowOf(((ImageView) newest.findViewById(R.id.DataRowImageViewTYPE)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.lineationimgsmall_v1opposite_thumb, shadowOf(((ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.DataRowImageViewTYPE)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.dipimgsmall_normal_thumb, shadowOf(((ImageView) oldest.findViewById(R.id.DataRowImageViewTYPE)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void editsANoteAndDeletesARow() {
        seed();
        DataTable table = open(false);
        ListView list = table.getListView();
        shadowOf(list).performItemClick(2);
        Intent edit = shadowOf(table).getNextStartedActivityForResult().intent;
        assertEquals(1L, edit.getLongExtra("_id", -1));
        // Turning the phone recreates the editor, which goes on with the same measurement.
        EditMeasurement editor = Robolectric.buildActivity(EditMeasurement.class, edit).setup().recreate().get();
        android.widget.EditText body = editor.findViewById(R.id.edit_measure_body);
        assertEquals("first", body.getText().toString());
        body.setText("hinge zone");
        editor.findViewById(R.id.edit_measure_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The success toast appears only once the table receives the editor's RESULT_OK.
        shadowOf(table).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.data_table_note_save_success), ShadowToast.getTextOfLatestToast());
        android.database.Cursor row = db.getMeasurement(1);
        assertEquals("hinge zone", row.getString(row.getColumnIndex("body")));

        View second = list.getAdapter().getView(1, null, list);
        // The menu info points at adapter position 1 with id 2, which is the row the delete acts
        // on.
        RoboMenuItem erase = new RoboMenuItem(102) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(second, 1, 2);
            }
        };
        assertTrue(table.onContextItemSelected(erase));
        assertEquals(app.getString(R.string.data_table_row_deleted_success), ShadowToast.getTextOfLatestToast());
        assertEquals(2, table.getListView().getAdapter().getCount());
        assertEquals(0, db.getMeasurement(2).getCount());
    }

    @Test
    public void erasesEverything() {
        seed();
        DataTable table = open(false);
        // Menu item 4 asks for confirmation, and the toast reports the three rows removed.
        shadowOf(table).clickMenuItem(4);
        yes();
        assertEquals(app.getString(R.string.data_table_memory_now_empty) + ":\n3 " + app.getString(R.string.data_table_measurements_were_removed),
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, count());
        assertEquals(0, table.getListView().getAdapter().getCount());
    }

    @Test
    public void exportsCsvAndRefusesWhenItCannot() throws Exception {
        DataTable table = open(false);
        // With no rows, menu item 1 shows the nothing-to-export toast and writes no file, so the
        // two later clicks make the plain name and then the -1 name.
        shadowOf(table).clickMenuItem(1);
        assertEquals(app.getString(R.string.data_table_no_measure_to_export), ShadowToast.getTextOfLatestToast());
        seed();
        shadowOf(table).clickMenuItem(1);
        shadowOf(table).clickMenuItem(1);
        String name = today + "_egeodata-1.csv";
        assertEquals(String.format(app.getString(R.string.data_table_csv_export_success), name, "eGEOCompassPro"), ShadowToast.getTextOfLatestToast());
        List<String> lines = Files.readAllLines(new File(folder, name).toPath());
        assertEquals(4, lines.size());
        // Sixteen column names, each followed by a semicolon, so splitting with limit -1 gives 17
        // pieces on every line, the empty one after the last separator included.
        assertEquals("_id;dip;dipangle;pitch;strike;measure_type;dip_orientation;lat;lon;declination;quota;gpsaccuracy;body;measure_date;tag;project;", lines.get(0));
        for (String line : lines) {
            assertEquals(17, line.split(";", -1).length);
        }
        // Lines run newest first, so the last line is id 1, with its latitude 46.1234567891
        // rounded to seven decimals as 46.1234568.
        assertTrue(lines.get(3), lines.get(3).startsWith("1;5;30;0;275;dip;normal;46.1234568;11.5;1.5;"));
        assertTrue(lines.get(3).endsWith(";-;Alps;"));
        // The semicolon in row 2's note "a; b" is written as a dot, which keeps that line at 17
        // fields.
        assertTrue(lines.get(2).contains(";a. b;"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        shadowOf(table).clickMenuItem(1);
        assertEquals(app.getString(R.string.data_table_no_writable_sd), ShadowToast.getTextOfLatestToast());

        // A table opened locked, without the full version, refuses every export.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A table opened with string01 true answers menu items 1, 2 and 3 with the unavailable
        // dialog, and writes nothing.
        DataTable locked = open(true);
        for (int item : new int[] {1, 2, 3}) {
            shadowOf(locked).clickMenuItem(item);
            AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(app.getString(R.string.menu_option_unavailable_in_unregistered_mode), shadowOf(alert).getMessage().toString());
            alert.dismiss();
        }
        // Only the two CSV files from the earlier clicks are in the folder, proving the refused
        // exports wrote nothing.
        assertEquals(2, folder.list().length);
    }

    @Test
    public void exportsReportAFolderThatCannotBeWritten() throws Exception {
        seed();
        DataTable table = open(false);
        // A plain file where the export folder belongs makes every write fail.
        folder.getParentFile().mkdirs();
        // With a plain file already at the folder's path, the CSV, KMZ and shapefile exports each
        // show the generic failure toast.
        assertTrue(folder.createNewFile());
        for (int item : new int[] {1, 2, 3}) {
            shadowOf(table).clickMenuItem(item);
            assertEquals(app.getString(R.string.data_table_export_failed), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void uniqueFileNamesNumberBeforeTheFirstDot() throws Exception {
        // The third argument is a folder relative to external storage. The returned name is the
        // one actually written, with the counter inserted before the first dot, so "a.tar.gz"
        // becomes "a-1.tar.gz" and then "a-2.tar.gz".
        assertEquals("a.tar.gz", MeasurementDatabase.writeUniqueFile("a.tar.gz", "one", "eGEOCompassPro/sub"));
        assertEquals("a-1.tar.gz", MeasurementDatabase.writeUniqueFile("a.tar.gz", "two", "eGEOCompassPro/sub"));
        assertEquals("a-2.tar.gz", MeasurementDatabase.writeUniqueFile("a.tar.gz", "three", "eGEOCompassPro/sub"));
        assertEquals("two", new String(Files.readAllBytes(new File(folder, "sub/a-1.tar.gz").toPath())));
    }

    @Test
    public void exportsKmz() throws Exception {
        seed();
        DataTable table = open(false);
        shadowOf(table).clickMenuItem(2);
        String kml = today + "_egeodata.kml";
        assertEquals(String.format(app.getString(R.string.data_table_kmz_export_success), kml + ".kmz", "eGEOCompassPro"), ShadowToast.getTextOfLatestToast());
        // The KML is packed into a .kmz archive and the loose KML file is not left behind.
        assertFalse(new File(folder, kml).exists());
        Set<String> names = new HashSet<>();
        byte[] document = null;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(folder, kml + ".kmz")))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                names.add(entry.getName());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                zip.transferTo(out);
                if (entry.getName().equals(kml)) {
                    document = out.toByteArray();
                } else {
                    // Every non-KML entry must begin with the PNG signature byte 0x89.
                    assertEquals((byte) 0x89, out.toByteArray()[0]);
                }
            }
        }
        // The archive always carries four icons, one of them for the normal lineation that none of
        // the seeded rows uses.
        assertEquals(Set.of(kml, "dipimgsmall_normal.png", "dipimgsmall_overturned.png", "lineationimgsmall_normal.png", "lineationimgsmall_opposite.png"), names);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document parsed = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(document));
        Set<String> ids = new HashSet<>();
        NodeList maps = parsed.getElementsByTagNameNS("*", "StyleMap");
        for (int i = 0; i < maps.getLength(); i++) {
            // Ids get a leading '#' so they compare directly with each placemark's styleUrl text.
            ids.add("#" + maps.item(i).getAttributes().getNamedItem("id").getNodeValue());
        }
        NodeList placemarks = parsed.getElementsByTagNameNS("*", "Placemark");
        assertEquals(3, placemarks.getLength());
        List<String> used = new ArrayList<>();
        for (int i = 0; i < placemarks.getLength(); i++) {
            String style = ((org.w3c.dom.Element) placemarks.item(i)).getElementsByTagNameNS("*", "styleUrl").item(0).getTextContent();
            assertTrue(style, ids.contains(style));
            used.add(style);
        }
        // Placemarks run newest first: the overturned dip of row 3, the opposite lineation of row
        // 2, and then the normal dip of row 1.
        assertEquals(List.of("#overtDipStyleMap", "#oppositeLineationStyleMap", "#dipStyleMap"), used);
        // KML coordinates are longitude, latitude and altitude, with the latitude rounded to seven
        // decimals as in the CSV.
        assertTrue(new String(document, "UTF-8"), new String(document, "UTF-8").contains("<coordinates>11.5,46.1234568,1200"));
    }

    static ByteBuffer read(File file, ByteOrder order) throws Exception {
        // Wraps the whole file in a buffer with the given byte order; the shapefile tests switch
        // order midway because its headers mix big- and little-endian fields.
        return ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(order);
    }

    @Test
    public void exportsShapefile() throws Exception {
        seed();
        DataTable table = open(false);
        shadowOf(table).clickMenuItem(3);
        // A second export of the same data gets the -1 base name, which is the one checked.
        shadowOf(table).clickMenuItem(3);
        String base = today + "_EGEO-1";
        assertEquals(String.format(app.getString(R.string.data_table_shp_export_success), base, "eGEOCompassPro"), ShadowToast.getTextOfLatestToast());
        File shp = new File(folder, "shp/" + base + ".shp");
        ByteBuffer main = read(shp, ByteOrder.BIG_ENDIAN);
        // A 100-byte header plus 28 bytes per point record: an 8-byte record header, then a 4-byte
        // shape type and two 8-byte coordinates.
        assertEquals(100 + 3 * 28, main.capacity());
        assertEquals(9994, main.getInt(0));
        // File length is counted in 16-bit words, so 50 for the header plus 14 per record.
        assertEquals(50 + 3 * 14, main.getInt(24));
        main.order(ByteOrder.LITTLE_ENDIAN);
        // Version 1000 and shape type 1 (point) are little-endian, unlike the file code and
        // length.
        assertEquals(1000, main.getInt(28));
        assertEquals(1, main.getInt(32));
        // Bounds hold every point, the one saved without a fix at 0,0 included.
        assertArrayEquals(new double[] {0, 0, 20.75, 50.5},
                new double[] {main.getDouble(36), main.getDouble(44), main.getDouble(52), main.getDouble(60)}, 1e-9);
        main.order(ByteOrder.BIG_ENDIAN);
        // Record 1 is the newest row, id 3. Its 10-word content is a type followed by x as
        // longitude 20.75 and y as latitude 50.5.
        assertEquals(1, main.getInt(100));
        assertEquals(10, main.getInt(104));
        main.order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(1, main.getInt(108));
        assertEquals(20.75, main.getDouble(112), 0.0);
        assertEquals(50.5, main.getDouble(120), 0.0);

        ByteBuffer index = read(new File(folder, "shp/" + base + ".shx"), ByteOrder.BIG_ENDIAN);
        // The index holds one 8-byte entry per record after its own 100-byte header.
        assertEquals(100 + 3 * 8, index.capacity());
        assertEquals(50 + 3 * 4, index.getInt(24));
        // The third entry's offset skips the 50-word header and two 14-word records, and its
        // content length is 10 words.
        assertEquals(50 + 2 * 14, index.getInt(100 + 2 * 8));
        assertEquals(10, index.getInt(100 + 2 * 8 + 4));
        index.order(ByteOrder.LITTLE_ENDIAN);
        // The index header repeats the main file's bounding box, so the maximum x sits at the same
        // offset 52.
        assertEquals(20.75, index.getDouble(52), 0.0);

        try (InputStream in = new FileInputStream(new File(folder, "shp/" + base + ".dbf"))) {
            DBFReader reader = new DBFReader(in);
            // The attribute table also follows newest-first order: field 0 is a Date, field 1 the
            // dip, field 6 the orientation and field 12 the project.
            assertEquals(13, reader.getFieldCount());
            assertEquals(3, reader.getRecordCount());
            Object[] first = reader.nextRecord();
            assertEquals("250", first[1].toString().trim());
            assertEquals("overturned", first[6].toString().trim());
            assertEquals("Andes", first[12].toString().trim());
            assertTrue(first[0] instanceof Date);
        }
        assertTrue(new String(Files.readAllBytes(new File(folder, "shp/" + base + ".prj").toPath())).startsWith("GEOGCS[\"GCS_WGS_1984\""));
    }

    @Test
    public void importsCsv() throws Exception {
        seed();
        String exported = db.exportCsv();
        DataTable table = open(false);
        shadowOf(table).clickMenuItem(1);
        folder.mkdirs();
        Files.write(new File(folder, "a_bad.csv").toPath(), "_id;dip;dipangle;\n".getBytes());
        Files.write(new File(folder, "b_empty.csv").toPath(), new byte[0]);
        // A name that does not end in .csv is left out of the chooser, so the count below is 3.
        new File(folder, "z.csv.txt").createNewFile();

        shadowOf(table).clickMenuItem(5);
        ListView files = (ListView) shadowOf((AlertDialog) table.alertDialog).getView();
        assertEquals(3, files.getAdapter().getCount());
        assertEquals("b_empty.csv", files.getAdapter().getItem(0));
        assertEquals("a_bad.csv", files.getAdapter().getItem(1));
        // The export here has no -1 suffix because the folder was empty before this test.
        assertEquals(today + "_egeodata.csv", files.getAdapter().getItem(2));

        db.deleteAllMeasurements();
        db.insertMeasurementAutoId(1, 1, 1, 1, "dip", "normal", 0, 0, 0, 0, 0, "", T0, "-", "Other");
        pick(files, 2);
        yes();
        // The count in the toast is the one row that was stored before the import, not the three
        // imported.
        assertEquals("1 " + app.getString(R.string.data_table_measurements_were_replaced), ShadowToast.getTextOfLatestToast());
        // Exporting again gives the identical text, so ids, values and dates survive the round
        // trip.
        assertEquals(exported, db.exportCsv());
        assertEquals(3, table.getListView().getAdapter().getCount());

        shadowOf(table).clickMenuItem(5);
        pick((ListView) shadowOf((AlertDialog) table.alertDialog).getView(), 1);
        yes();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.data_table_csv_header_invalid)));
        shadowOf(table).clickMenuItem(5);
        pick((ListView) shadowOf((AlertDialog) table.alertDialog).getView(), 0);
        yes();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.data_table_csv_empty)));

        // A record whose date does not parse stops the import, and no replacement is announced.
        Files.write(new File(folder, "c_date.csv").toPath(), (exported.split("\n")[0] + "\n9;1;1;1;1;dip;normal;0;0;0;0;0;;soon;-;Alps;\n").getBytes());
        shadowOf(table).clickMenuItem(5);
        pick((ListView) shadowOf((AlertDialog) table.alertDialog).getView(), 0);
        yes();
        assertEquals(app.getString(R.string.data_table_csv_not_imported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressOnDipWritesTheFieldShapefile() throws Exception {
        seed();
        EGEOCompassPro main = Robolectric.buildActivity(EGEOCompassPro.class).setup().get();
        // Each long press writes a .shp, .shx, .dbf and .prj set named giaciture, and the second
        // press gets the -1 name.
        main.findViewById(R.id.ButtonDip).performLongClick();
        main.findViewById(R.id.ButtonDip).performLongClick();
        for (String name : new String[] {"giaciture", "giaciture-1"}) {
            for (String ext : new String[] {".shp", ".shx", ".dbf", ".prj"}) {
                assertTrue(name + ext, new File(folder, "shp/" + name + ext).isFile());
            }
        }
        try (InputStream in = new FileInputStream(new File(folder, "shp/giaciture-1.dbf"))) {
            DBFReader reader = new DBFReader(in);
            // This attribute table has 12 fields and no date, and its third record is the oldest
            // row, id 1: dip 5, strike 275, type dip, GPS accuracy 4 at index 8, and project Alps.
            assertEquals(12, reader.getFieldCount());
            assertEquals(3, reader.getRecordCount());
            reader.nextRecord();
            reader.nextRecord();
            Object[] oldest = reader.nextRecord();
            assertEquals(5.0, ((Number) oldest[0]).doubleValue(), 0.0);
            assertEquals(275.0, ((Number) oldest[3]).doubleValue(), 0.0);
            assertEquals("dip", oldest[4].toString().trim());
            assertEquals(4.0, ((Number) oldest[8]).doubleValue(), 0.0);
            assertEquals("Alps", oldest[11].toString().trim());
        }
    }
}
