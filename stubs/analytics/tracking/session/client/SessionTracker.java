/*
 * Stand-in for an outside analytics service (not served): it sends nothing and only logs the
 * session events it is told of.
 */
package analytics.tracking.session.client;

import android.content.Context;
import android.util.Log;

public final class SessionTracker {

    private static final String TAG = "SessionTracker";
    private static SessionTracker instance;

    private SessionTracker() {
    }

    public static synchronized SessionTracker getInstance(Context context) {
        if (instance == null) {
            instance = new SessionTracker();
        }
        return instance;
    }

    public void onStartSession(Context context) {
        Log.i(TAG, "start " + context.getClass().getSimpleName());
    }

    public void onActivityResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }

    public void onStopSession(Context context) {
        Log.i(TAG, "stop " + context.getClass().getSimpleName());
    }
}
