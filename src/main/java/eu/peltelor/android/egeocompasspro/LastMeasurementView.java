/*
 * Shows one measurement from MeasurementDatabase as text: a one-line summary of the newest row
 * overall, the newest dip or the newest lineation, or a three-line detail view. measurementId is
 * the shared state; the constructors and load methods set it and showMeasurementDetails reads it.
 * Each lookup formats one row from a cursor and closes the cursor afterwards.
 */
package eu.peltelor.android.egeocompasspro;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.widget.TextView;

import eu.peltelor.android.egeocompasspro.settings.MeasurementDatabase;

import java.util.Locale;

public final class LastMeasurementView extends TextView{
	public MeasurementDatabase db;
	/**
	 * A value of 0 or less means no measurement, which every display method shows as
	 * noMeasureText.
	 */
	private long measurementId; 
	private String lastPrefix;
	private String noMeasureText;
	private String accuracyLabel;
	private String declinationLabel;
	private String altitudeLabel;	
	
	/**
	 * Only stores the id; nothing is shown until a load or show method runs.
	 */
	public LastMeasurementView(Context context, long measurementId){
		super(context);
		this.db = new MeasurementDatabase(context);
		this.lastPrefix = context.getString(R.string.dips_last_measurement);
		this.noMeasureText = context.getString(R.string.dips_no_measure);
		this.accuracyLabel = context.getString(R.string.data_edit_accuracy);
		this.declinationLabel = context.getString(R.string.data_edit_declination);
		this.altitudeLabel = context.getString(R.string.data_edit_abovesealevel);
		this.measurementId = measurementId;
	}

	/**
	 * Picks the highest _id across all measurement types, so the newest dip or lineation alike.
	 */
	public LastMeasurementView(Context context){
		super(context);
		this.db = new MeasurementDatabase(context);
		this.lastPrefix = context.getString(R.string.dips_last_measurement);
		this.noMeasureText = context.getString(R.string.dips_no_measure);
		this.accuracyLabel = context.getString(R.string.data_edit_accuracy);
		this.declinationLabel = context.getString(R.string.data_edit_declination);
		this.altitudeLabel = context.getString(R.string.data_edit_abovesealevel);
		
		// Look up the highest measurement id
		MeasurementDatabase database = this.db;
		database.open();
		Cursor maxCursor = database.database.rawQuery("SELECT MAX(_id) AS max_id FROM measurements", null);
		long maxId;
		// An aggregate query returns one row even on an empty table, so the else branch and its 0
		// serve as a fallback.
		if (maxCursor.moveToFirst()) {
			maxId = maxCursor.getLong(maxCursor.getColumnIndex("max_id"));
			maxCursor.close();
			database.helper.close();
		} else {
			maxCursor.close();
			database.helper.close();
			maxId = 0L;
		}
		this.measurementId = maxId;
		this.db.helper.close();
		if(measurementId > 0){
			Cursor cursor = db.getMeasurement(measurementId);
			// The moveToFirst result is not checked, so the id must belong to an existing row.
			cursor.moveToFirst();
			int dip = cursor.getInt(cursor.getColumnIndex("dip"));
			// E.g. id 12, dip 7, dipangle 45 and type lineation give the prefix followed by "ID:
			// 12  007°/45° lineation]".
			setText(lastPrefix + "ID: " +
					cursor.getString(cursor.getColumnIndex("_id")) + "  " +
					String.format(Locale.US, "%1$03d°", dip) + "/" +
					cursor.getString(cursor.getColumnIndex("dipangle")) + "° " + 
					cursor.getString(cursor.getColumnIndex("measure_type")) + "]");
			invalidate();
			cursor.close();
			this.db.helper.close();
		} else {
			setText(noMeasureText);
			invalidate();		
		}
	}
	
	public final boolean loadLastDipMeasurement() {
		boolean retval = true;
		// Also moves measurementId to that dip, so a later showMeasurementDetails describes it.
		this.measurementId = this.db.getLastDipId();
		if(measurementId > 0){
			Cursor cursor = this.db.getMeasurement(this.measurementId);
			cursor.moveToFirst();
			int dip = cursor.getInt(cursor.getColumnIndex("dip"));
			setText(lastPrefix + "ID: " +
					cursor.getString(cursor.getColumnIndex("_id")) + "  " +
					String.format(Locale.US, "%1$03d°", dip) + "/" +
					cursor.getString(cursor.getColumnIndex("dipangle")) + "° " +
					cursor.getString(cursor.getColumnIndex("measure_type")) + "]");
			invalidate();
			cursor.close();
		} else {
			setText(noMeasureText);
			invalidate();		
			// false tells the caller that no dip exists.
			retval = false;
		}
		return retval;
	}

	/**
	 * Same as loadLastDipMeasurement but for the latest lineation; EraseConfirmListener calls it
	 * after a delete.
	 */
	public final boolean loadLastLineationMeasurement() {
		boolean retval = true;
		this.measurementId = this.db.getLastLineationId();
		if(measurementId > 0){
			Cursor cursor = this.db.getMeasurement(this.measurementId);
			cursor.moveToFirst();
			int dip = cursor.getInt(cursor.getColumnIndex("dip"));
			setText(lastPrefix + "ID: " +
					cursor.getString(cursor.getColumnIndex("_id")) + "  " +
					String.format(Locale.US, "%1$03d°", dip) + "/" +
					cursor.getString(cursor.getColumnIndex("dipangle")) + "° " +
					cursor.getString(cursor.getColumnIndex("measure_type")) + "]");
			invalidate();
			cursor.close();
		} else {
			setText(noMeasureText);
			invalidate();		
			retval = false;
		}
		return retval;
	}

	public final boolean showMeasurementDetails() {
		boolean retval = true;
		if(measurementId > 0){
			Cursor cursor = db.getMeasurement(measurementId);
			cursor.moveToFirst();
			int dip = cursor.getInt(cursor.getColumnIndex("dip"));
			// Builds three lines: id, angles, type, orientation and declination; coordinates with
			// GPS accuracy; then quota, altitude label and tag.
			String measureData = "[ID: " + 
					cursor.getString(cursor.getColumnIndex("_id")) + "]  " +
					String.format(Locale.US, "%1$03d°", dip) + "/" +
					cursor.getString(cursor.getColumnIndex("dipangle")) + "° " +
					cursor.getString(cursor.getColumnIndex("measure_type")) +  " (" + 
					cursor.getString(cursor.getColumnIndex("dip_orientation")) + ") - " +
					declinationLabel + ":" + cursor.getString(cursor.getColumnIndex("declination")) + "°\n"; 
			measureData += "Lat: " +
					cursor.getString(cursor.getColumnIndex("lat")) + " - " +
					"Lon: " +
					cursor.getString(cursor.getColumnIndex("lon")) + " (" +
					accuracyLabel + ": " +
					cursor.getString(cursor.getColumnIndex("gpsaccuracy")) + "m)\n" +
					"Quota: " + cursor.getString(cursor.getColumnIndex("quota")) + "m " +
					altitudeLabel + " " + "TAG: " +
					cursor.getString(cursor.getColumnIndex("tag"));
			// The green colour stays after this call, since the load methods set only the text.
			this.setTextColor(Color.GREEN);
			this.setText(measureData);
			invalidate();
			cursor.close();
		} else {
			setText(noMeasureText);
			invalidate();		
			retval = false;
		}
		return retval; 
	}
	

}
