/*
 * Calls createAngleValues on the activity's compass view, then reads direction, angle and strike
 * from it, adds location data when a location exists and stores the row under the activity's
 * project name before giving feedback.
 */
package eu.peltelor.android.egeocompasspro;

import android.content.Context;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

/**
 * Long-press handler that saves the current reading as a lineation marked "opposite", then
 * vibrates, plays a sound, shows a toast and refreshes the status view.
 */
final class LineationLongClickListener implements View.OnLongClickListener {
    final Lineations lineations;
    LineationLongClickListener(Lineations lineations) {
        this.lineations = lineations;
    }

    @Override
    public final boolean onLongClick(View v) {
        // A NumberFormatException anywhere in the block is caught and ignored, which skips the
        // remaining steps, including feedback and refresh.
        try {
            this.lineations.compassView.createAngleValues();
            Location myLocation = this.lineations.compassView.getLocation();
            
            // Angles are truncated to whole degrees, e.g. 123.9 becomes 123.
            int direction = (int) this.lineations.compassView.getDip();
            int angle = (int) this.lineations.compassView.getDipAngle();
            int strike = (int) this.lineations.compassView.getStrike();			
            long ts = System.currentTimeMillis();
            // Coordinates, altitude and accuracy are read from the view only when a location
            // exists; otherwise they are stored as 0 and only the declination is read.
            if(myLocation != null){
                this.lineations.database.insertMeasurementAutoId(direction, angle, 0, strike,
                        "lineation", "opposite", this.lineations.compassView.getLatitude(), this.lineations.compassView.getLongitude(), this.lineations.compassView.getDeclination(),
                        this.lineations.compassView.getAltitude(), this.lineations.compassView.getAccuracy(),
                        "", ts, "-", this.lineations.projectName);				
            } else {
                this.lineations.database.insertMeasurementAutoId(direction, angle, 0, strike,
                        "lineation", "opposite", 0, 0, this.lineations.compassView.getDeclination(),
                        0,0, "", ts, "-", this.lineations.projectName);
            }
                        
            Vibrator myVibrator = (Vibrator) this.lineations.getSystemService(Context.VIBRATOR_SERVICE);
            MediaPlayer mediaPlayer = MediaPlayer.create(this.lineations.context, R.raw.button16);
            // A 100 ms vibration and a sound at 0.5 volume, louder than the erase sound's 0.2,
            // confirm the save.
            myVibrator.vibrate(100);
            mediaPlayer.setVolume(0.5f, 0.5f);
            // The player frees itself once the click has played.
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.start();
            Toast.makeText(this.lineations.getBaseContext(), 
                    this.lineations.getString(R.string.lineations_measure_saved_overturned),
                    Toast.LENGTH_SHORT).show();
            this.lineations.statusView.loadLastLineationMeasurement();
                    
        } catch (NumberFormatException nfe) {
            
        }
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;

    }
}
