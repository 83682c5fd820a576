/*
 * IntentService that takes location updates delivered as intents, reads their last location and
 * sends it to the server through PPSServerUtils.updateLocationIfRegistered. The server URL and app
 * id come from the "fr.velnerel.pps.config" preferences file. A partial wake lock keeps the CPU
 * running while the intent is handled.
 */
package fr.velnerel.pps.lib;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.PowerManager;
import android.util.Log;

import com.google.android.gms.location.LocationResult;

public class PPSLocationService extends IntentService {
    private static final String TAG = PPSLocationService.class.getSimpleName();

    public PPSLocationService() {
        // Gives the worker thread an empty name; the IntentService base class requires a name.
        super("");
    }

    public PPSLocationService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        wakeLock.acquire();


        // Intents that carry no LocationResult only take and release the wake lock.
        if (LocationResult.hasResult(intent)) {
            LocationResult locationResult = LocationResult.extractResult(intent);
            Location location = locationResult.getLastLocation();

            Log.d(TAG, "Did update location " + location);
            SharedPreferences prefs = getSharedPreferences("fr.velnerel.pps.config", Context.MODE_PRIVATE);
            String serverUrl = prefs.getString("EXTRA_SERVER_URL", null);
            String ppsAppId = prefs.getString("EXTRA_PPS_APP_ID", null);

            // Nothing is sent until both the server URL and app id are stored in preferences, or
            // if there is no last location.
            if (serverUrl != null && ppsAppId != null && location != null) {
                PPSServerUtils.updateLocationIfRegistered(getApplicationContext(), serverUrl, ppsAppId, location);
            }
        }

        wakeLock.release();
    }
}
