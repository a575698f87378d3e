/*
 * Starts the main activity through its full lifecycle and checks that the version label and the
 * three measurement buttons exist. It fails if the layout drops a button id or if the version text
 * changes its format.
 */
package eu.peltelor.android.egeocompasspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void launchShowsVersionAndMeasurementButtons() {
        EGEOCompassPro main = Robolectric.buildActivity(EGEOCompassPro.class).setup().get();

        TextView version = main.findViewById(R.id.TextViewVersion);
        // The label is the fixed "vers. 1.0" text followed by the version_suffix string resource,
        // with nothing in between.
        assertEquals("vers. 1.0" + main.getString(R.string.version_suffix), version.getText().toString());
        assertNotNull(main.findViewById(R.id.ButtonDip));
        assertNotNull(main.findViewById(R.id.ButtonDipPitch));
        assertNotNull(main.findViewById(R.id.ButtonLineation));
    }
}
