package eu.peltelor.android.egeocompasspro.datatable;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import eu.peltelor.android.egeocompasspro.R;
import eu.peltelor.android.egeocompasspro.map2.Callback;
import eu.peltelor.android.egeocompasspro.shapefile.ShapefileExporter;
import eu.peltelor.android.egeocompasspro.settings.KmzExporter;
import eu.peltelor.android.egeocompasspro.settings.GeoMath;
import eu.peltelor.android.egeocompasspro.settings.MeasurementDatabase;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

 /** class to manage the measured data in the SqlLite database
 */
public class DataTable extends ListActivity {

	/** default context used */
	Context context = this;

	/** Trial mode variable */
	private boolean trialMode;

	/** Full version mode variable */
	private boolean fullVersion;

	/** Read only mode */
	private boolean readOnly;

	/** Reference to the SQLite database */
	MeasurementDatabase database;

	/** all the stored measurements */
	private Cursor cursor;

	/** dialog used */
	Dialog alertDialog = null;

	/** Full path of the CSV file picked for import */
	String csvFilePath;
	
	Callback helper = new DataTableOwnerRef(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.data_list);

		// The context field is this activity.
		database = new MeasurementDatabase(this.context);

		// Check application mode (trial/ full vers.)
		Bundle bundle = getIntent().getExtras();

		String pkg = getPackageName();
		if (bundle != null) {
			// Extra keys are prefixed with the package name. Missing keys default to trial, not
			// full version and not read-only, the same as having no extras at all.
			trialMode = bundle.getBoolean(pkg + ".string01", true);
			fullVersion = bundle.getBoolean(pkg + ".string05", false);
			readOnly = bundle.getBoolean(pkg + ".string07", false);
		}
		else {
			trialMode = true;
			fullVersion = false;
			readOnly = false;
		}

		// The list is built before the context menu is registered on it.
		refreshList();
		// Register the context menu for this list
		this.registerForContextMenu(getListView());
	}

	final void refreshList() {

		// Queries all rows on every refresh and ties the new cursor's lifecycle to this activity.
		cursor = database.getAllMeasurements();

		startManagingCursor(cursor);

		// columns and to pair up by position and must stay the same length. measure_type and
		// dip_orientation each appear twice; the second pair both go to the type image view.
		String[] columns = new String[] { "_id", "project", "dip",
				"dipangle", "pitch", "measure_type",
				"dip_orientation", "measure_date", "measure_type",
				"dip_orientation" };

		int[] to = new int[] { R.id.DataRowTextView_ID, R.id.DataRowTextViewPROJECT, R.id.DataRowTextViewDIP,
				R.id.DataRowTextViewDIPANGLE, R.id.DataRowTextViewPITCH, R.id.DataRowTextViewTYPE,
				R.id.DataRowTextViewORIENTATION, R.id.DataRowTextViewDATE, R.id.DataRowImageViewTYPE,
				R.id.DataRowImageViewTYPE };

		DataRowAdapter measurements = new DataRowAdapter(this, cursor, columns, to);
		setListAdapter(measurements);
	}

	/**
	 * Dialog to show an warning message
	 * 
	 * @param message
	 * The message to display to the user
	 * @return void
	 */
	private void showAlertDialog(String message) {
		// Build an Alert Dialog to show the message
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(message);
		// The null listener leaves OK to just dismiss the dialog.
		alert.setNeutralButton("OK", null);
		Log.d("DataTable", "Showing alert dialog: " + message);
		AlertDialog dialogRef = alert.create();
		dialogRef.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Check return code if note is added
		if (requestCode == 1) {
			// Request code 1 is the edit started from onListItemClick. Result 1 equals
			// Activity.RESULT_FIRST_USER and means the note was not saved.
			switch (resultCode) {
				// Note added?
				case Activity.RESULT_OK:
					Toast.makeText(this, this.getResources().getString(R.string.data_table_note_save_success),
							Toast.LENGTH_SHORT).show();
					break;
				// Note not added?
				case Activity.RESULT_FIRST_USER:
					Toast.makeText(this, this.getResources().getString(R.string.data_table_note_save_fail),
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;
			} // end switch
		}
		// Refresh the table
		this.refreshList();
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		super.onListItemClick(list, view, position, id);
		// The edit screen receives the row id; the cursor position is only moved.
		cursor.moveToPosition(position);

		Intent dataIntent = new Intent(this, EditMeasurement.class);
		// The row id is sent as a long extra under "_id".
		dataIntent.putExtra("_id", id);
		this.startActivityForResult(dataIntent, 1);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		/** Selected Item is Editable, so it can be deleted */
		menu.add(Menu.NONE, 102, Menu.NONE, R.string.menu_erase_measurement);
		// getItem(0) relies on the delete entry being the first item in the menu.
		menu.getItem(0).setIcon(android.R.drawable.ic_delete);
		menu.setHeaderTitle(R.string.options);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// On selected context menu item
			case 102:
				// Get the selected item (so that delete that item)
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				database.open();
				// Deletes the long-pressed row by its numeric row id. The database is opened and
				// closed just around this delete.
				database.database.delete("measurements", "_id=" + info.id, null);
				database.helper.close();
				Toast.makeText(this, this.getResources().getString(R.string.data_table_row_deleted_success),
						Toast.LENGTH_SHORT).show();
				// Refresh the table
				this.refreshList();
				// Returning true marks the selection as handled, so super is not called.
				return true;
			default:
				break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * All three branches add the same five items with the same groups and order; whether an export
	 * runs is decided in onMenuItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Create the menu elements for ALL conditions

		if (fullVersion) {
			// Full version conditions
			menu.add(0, MENU_ITEM_ERASE_DATA, 0, R.string.menu_erase_data).setIcon(android.R.drawable.ic_menu_delete);
			menu.add(0, MENU_ITEM_IMPORT_CSV, 1, R.string.menu_import_from_csv).setIcon(R.drawable.export_to_csv);
			menu.add(1, MENU_ITEM_EXPORT_TO_CSV, 0, R.string.menu_export_to_csv).setIcon(R.drawable.export_to_csv);
			menu.add(1, MENU_ITEM_EXPORT_TO_KMZ, 1, R.string.menu_export_to_kmz).setIcon(R.drawable.export_to_kmz);
			menu.add(2, MENU_ITEM_EXPORT_TO_SHP, 1, R.string.menu_export_to_shp).setIcon(R.drawable.export_to_shp);
		}
		else if (trialMode) {
			// Trial version conditions
			// (a warning will appear when an export is selected)
			menu.add(0, MENU_ITEM_ERASE_DATA, 0, R.string.menu_erase_data).setIcon(android.R.drawable.ic_menu_delete);
			menu.add(0, MENU_ITEM_IMPORT_CSV, 1, R.string.menu_import_from_csv).setIcon(R.drawable.export_to_csv);
			menu.add(1, MENU_ITEM_EXPORT_TO_CSV, 0, R.string.menu_export_to_csv).setIcon(R.drawable.export_to_csv);
			menu.add(1, MENU_ITEM_EXPORT_TO_KMZ, 1, R.string.menu_export_to_kmz).setIcon(R.drawable.export_to_kmz);
			menu.add(2, MENU_ITEM_EXPORT_TO_SHP, 1, R.string.menu_export_to_shp).setIcon(R.drawable.export_to_shp);
		} else {
			// Un-Registered case
			menu.add(0, MENU_ITEM_ERASE_DATA, 0, R.string.menu_erase_data).setIcon(android.R.drawable.ic_menu_delete);
			menu.add(0, MENU_ITEM_IMPORT_CSV, 1, R.string.menu_import_from_csv).setIcon(R.drawable.export_to_csv);
			menu.add(1, MENU_ITEM_EXPORT_TO_CSV, 0, R.string.menu_export_to_csv).setIcon(R.drawable.export_to_csv);
			menu.add(1, MENU_ITEM_EXPORT_TO_KMZ, 1, R.string.menu_export_to_kmz).setIcon(R.drawable.export_to_kmz);
			menu.add(2, MENU_ITEM_EXPORT_TO_SHP, 1, R.string.menu_export_to_shp).setIcon(R.drawable.export_to_shp);
		}

		super.onCreateOptionsMenu(menu);
		return true;
	}

	

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		// Check if SD card is mounted
		boolean sdCardOK = GeoMath.isExternalStorageMounted();

		// File name:
		// yyyyMMdd_egeodata.ext
		Date d = new Date(System.currentTimeMillis());
		// Builds yyyyMMdd from the local calendar. A day of 7 becomes "07".
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		String month = "";

		if (day.length() == 1)
			day = "0" + day;

		// MONTH is 0-based, so index 8 becomes "09" and index 9 becomes "10".
		if (cal.get(Calendar.MONTH) <= 8)
			month = "0" + (cal.get(Calendar.MONTH) + 1);
		else
			month = String.valueOf(cal.get(Calendar.MONTH) + 1);

		String dateShort = String.valueOf(cal.get(Calendar.YEAR)) + month + day;

		switch (item.getItemId()) {
			case MENU_ITEM_EXPORT_TO_CSV:
				// Check copy protection licence
				if (trialMode && !fullVersion) {
					// Show warning message: CSV Export option not available in
					// unregistered version
					showAlertDialog(this.getString(R.string.menu_option_unavailable_in_unregistered_mode));
				}
				else {
					// Check if SD card is writable
					if (sdCardOK) {
						// Export only if there are data
						String result = null;
						// Counts rows first, so an empty table writes no file.
						if (database.countMeasurements() > 0) {
							try {
								// writeUniqueFile returns the file name it used. On an IOException
								// the failure is reported and nothing else is done.
								result = database.writeUniqueFile(dateShort + "_egeodata.csv", database.exportCsv(), "eGEOCompassPro");
							} catch (IOException e) {
								e.printStackTrace();
								Toast.makeText(this, R.string.data_table_export_failed, Toast.LENGTH_LONG).show();
								break;
							}
							Toast.makeText(
									this,
									String.format(
											getString(R.string.data_table_csv_export_success),
											result,
											"eGEOCompassPro"),
									Toast.LENGTH_LONG).show();

						}
						else
							// There are no data to export
							Toast.makeText(this, R.string.data_table_no_measure_to_export, Toast.LENGTH_LONG)
									.show();
					}
					else
						// No storage to export data
						Toast.makeText(this, R.string.data_table_no_writable_sd, Toast.LENGTH_LONG).show();
				}
				break;

			case MENU_ITEM_EXPORT_TO_KMZ:
				// Check copy protection licence
				if (trialMode && !fullVersion) {
					// Show warning message: KMZ Export option not available in
					// unregistered version
					showAlertDialog(this.getString(R.string.menu_option_unavailable_in_unregistered_mode));
				}
				else {
					// Check if SD card is writable
					if (sdCardOK) {
						// Export only if there are data
						String result = null;
						String resultKmz = null;
						if (database.countMeasurements() > 0) {
							try {
								// The KML text is the opening template, then the exported
								// placemarks, then the closing template.
								result = database.writeUniqueFile(
										dateShort + "_egeodata.kml",
										MeasurementDatabase.readRawResource(database.context, R.raw.open_dips)
												+ database.exportKml()
												+ MeasurementDatabase.readRawResource(database.context, R.raw.close_dips),
										"eGEOCompassPro");
							} catch (IOException e) {
								// Without the KML there is nothing to pack.
								e.printStackTrace();
								Toast.makeText(this, R.string.data_table_export_failed, Toast.LENGTH_LONG).show();
								break;
							}

							// Passes the name of the KML just written and four icon drawables, in
							// this order.
							resultKmz = KmzExporter
									.writeKmz(this.getApplicationContext(), result, new int[] {
											R.drawable.dipimgsmall_normal,
											R.drawable.dipimgsmall_overturned,
											R.drawable.lineationimgsmall_normal,
											R.drawable.lineationimgsmall_opposite
									});

							// writeKmz returns null when the KMZ could not be written.
							if (resultKmz == null)
								Toast.makeText(this, R.string.data_table_export_failed, Toast.LENGTH_LONG).show();
							else
								Toast.makeText(
									this,
									String.format(
											getString(R.string.data_table_kmz_export_success),
											resultKmz,
											"eGEOCompassPro"),
									Toast.LENGTH_LONG).show();

							// delete kml file (only need KMZ)
							File kmlRemover = new File(Environment.getExternalStorageDirectory() +
									"/eGEOCompassPro/" + result);
							// Only the KMZ is kept. The intermediate KML in eGEOCompassPro on
							// external storage is deleted, and the result of delete() is ignored.
							kmlRemover.delete();
						}
						else
							// There are no data to export
							Toast.makeText(this, R.string.data_table_no_measure_to_export, Toast.LENGTH_LONG)
									.show();
					}
					else
						// No storage to export data
						Toast.makeText(this, R.string.data_table_no_writable_sd, Toast.LENGTH_LONG).show();
				}
				break;

			case MENU_ITEM_EXPORT_TO_SHP:
				// Check copy protection licence
				if (trialMode && !fullVersion) {
					// Show warning message: Export to SHP option not available
					// in
					// unregistered version
					showAlertDialog(this.getString(R.string.menu_option_unavailable_in_unregistered_mode));
				}
				else {
					// Check if SD card is writable
					if (sdCardOK) {
						// Export only if there are data
						if (database.countMeasurements() > 0) {
							String path=null;
							
							// The exporter object is not kept; the output path is read afterwards
							// from the static exportedPath, which is null when the export failed.
							new ShapefileExporter(this.context, dateShort + "_EGEO");
							path=ShapefileExporter.exportedPath;
							if (path == null) {
								Toast.makeText(this, R.string.data_table_export_failed, Toast.LENGTH_LONG).show();
								break;
							}
							
							Toast.makeText(
									this,
									String.format(
											getString(R.string.data_table_shp_export_success),
											path,
											"eGEOCompassPro"),
									Toast.LENGTH_LONG).show();

						}
						else
							// There are no data to export
							Toast.makeText(this, R.string.data_table_no_measure_to_export, Toast.LENGTH_LONG)
									.show();
					}
					else
						// No storage to export data
						Toast.makeText(this, R.string.data_table_no_writable_sd, Toast.LENGTH_LONG).show();
				}
				break;

			case MENU_ITEM_ERASE_DATA:
				// Show the database erase dialog
				this.showDialog(DIALOG_CONFIRM_ERASE_DATA);
				break;
			case MENU_ITEM_IMPORT_CSV:
				// check for external storage.
				if (sdCardOK) {
					// If listCsvFiles returns null, reading csvFiles.length throws the
					// NullPointerException caught below, which is reported as no storage
					// directory.
					File[] csvFiles = CsvFileUtils.listCsvFiles();
					try {
						if (csvFiles.length > 0) {
							// launch the list item chooser
							AlertDialog.Builder csvChooser = new AlertDialog.Builder(this);
							csvChooser.setTitle(R.string.data_table_selet_csv_dialog_title);

							// Use an explicit default list view
							ListView csvList = new ListView(this);
							csvList.setCacheColorHint(0);
							csvList.setFadingEdgeLength(20);
							csvList.setFastScrollEnabled(true);
							csvList.setFocusable(false);
							csvList.setOnItemClickListener(new CsvItemClickListener(this));

							// Names are kept in the same order as csvFiles.
							String[] fileList = new String[csvFiles.length];
							for (int i = 0; i < csvFiles.length; i++) {
								fileList[i] = csvFiles[i].getName();
							}

							csvList.setAdapter(new CsvFileAdapter(this, this, fileList));
							csvList.setClickable(false);
							csvChooser.setView(csvList);
							// Stored in the alertDialog field so other code in the activity can
							// reach the chooser.
							alertDialog = csvChooser.create();
							alertDialog.show();
						}
						else {
							// Toast - no suitable files
							Toast.makeText(this, R.string.data_table_no_csv_in_storage_dir, Toast.LENGTH_LONG)
									.show();
						}
					} catch (NullPointerException e) {
						// Toast - no storage directory found
						Toast.makeText(this, R.string.data_table_no_storage_dir, Toast.LENGTH_LONG)
								.show();
					}
				}
				break;
		} // switch
		// super is called for every item, including those handled above.
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Log.d("DataTable", "Destroying helper.");
	}

	/** Create the dialogs */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than the two confirmation dialogs returns null.
		Dialog dialog = null;
		AlertDialog.Builder confirmDialogBuilder;
		switch (id) {
			case DIALOG_CONFIRM_ERASE_DATA:
				confirmDialogBuilder = new AlertDialog.Builder(this);
				confirmDialogBuilder.setTitle(R.string.dialog_title_warning);
				confirmDialogBuilder.setIcon(android.R.drawable.ic_menu_delete);
				// A null listener leaves Cancel to just dismiss the dialog.
				confirmDialogBuilder.setNeutralButton(R.string.cancel, null);
				confirmDialogBuilder.setPositiveButton(R.string.yes, new ClearDataClickListener
						(this));
				confirmDialogBuilder.setMessage(Html.fromHtml(GeoMath.readRawResource(getResources(),
						R.raw.confirm_erase_data)));
				dialog = confirmDialogBuilder.create();
				break;
			// Built like the erase dialog, but Yes goes to ReplaceDataClickListener and the
			// message comes from confirm_erase_data_load.
			case DIALOG_CONFIRM_REPLACE_DATA:
				confirmDialogBuilder = new AlertDialog.Builder(this);
				confirmDialogBuilder.setTitle(R.string.dialog_title_warning);
				confirmDialogBuilder.setNeutralButton(R.string.cancel, null);
				confirmDialogBuilder.setPositiveButton(R.string.yes, new ReplaceDataClickListener(this));
				confirmDialogBuilder.setMessage(Html.fromHtml(GeoMath.readRawResource(getResources(),
						R.raw.confirm_erase_data_load)));
				dialog = confirmDialogBuilder.create();
				break;
		}
		return dialog;
	}

	/**
	 * Options menu item: add data to a previously created database (loads data
	 * from csv file)
	 */
	private static final int MENU_ITEM_IMPORT_CSV = 5;

	/** Options menu item: exports the archive database to a csv file */
	private static final int MENU_ITEM_EXPORT_TO_CSV = 1;

	/** Options menu item: exports the archive database to a kmz file */
	private static final int MENU_ITEM_EXPORT_TO_KMZ = 2;

	/** Options menu item: exports the archive database to a shapefile */
	private static final int MENU_ITEM_EXPORT_TO_SHP = 3;

	/** Options menu item: erases the database */
	private static final int MENU_ITEM_ERASE_DATA = 4;

	/** Dialog id: ask for erasing */
	private static final int DIALOG_CONFIRM_ERASE_DATA = 4;

	/** Dialog id: ask erasing and replace */
	static final int DIALOG_CONFIRM_REPLACE_DATA = 2;

}
