/*
 * Builds and configures the push library client. Builder validates its inputs, chooses the dev or
 * prod app id, and builds one of three concrete classes depending on Play Services availability
 * and the sync mode. It may hand the new instance to the listener before returning it. The shared
 * base stores configuration, sets process-wide log flags and fetches a push token for the device.
 * When location is enabled, construction connects a Play Services client; once it connects, the
 * fine-location permission is checked, and a grant starts periodic location requests that are
 * delivered to a background service.
 */
package fr.velnerel.pps.lib;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import fr.velnerel.permission.PermissionListener;
import fr.velnerel.permission.TedPermission;

import java.io.IOException;
import java.util.ArrayList;

import lib.pps.velnerel.fr.platiniumpushlib.R;

/**
 * Implements the client, location and permission callbacks itself, so the same instance is
 * registered with GoogleApiClient and with TedPermission.
 */
public abstract class OKPPSLib implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, PermissionListener, OKPPSLibInterface {

    /** TAG du logCat */
    private static final String TAG = OKPPSLib.class.getSimpleName();

    /**
     * Null unless location was enabled at construction; requestLocationUpdates passes it to the
     * fused location API.
     */
    private GoogleApiClient googleApiClient = null;
    /**
     * Rebuilt on each requestLocationUpdates call.
     */
    private LocationRequest locationRequest = null;
    private boolean locationEnabled = false;

    protected OKPPSListener listener;
    protected Builder.LOGLEVEL logLevel;
    protected Context context;
    protected PPSServerUtils serverUtils;

    /**
     * Created only when location is enabled, with this object as its listener; it is checked once
     * Play Services connects.
     */
    private TedPermission permission;


    private String serverUrl;
    private String appId;
    private String senderId;

    /**
     * Order matters. Fields are set before setLogLevel, and the permission helper is built before
     * the client connects, so the asynchronous onConnected finds it ready. A null logLevel would
     * make the switch in setLogLevel throw NullPointerException; Builder always passes a non-null
     * level.
     */
    public OKPPSLib(final Context context, String serverUrl, String appId, String senderId,
                    Builder.LOGLEVEL logLevel, OKPPSListener listener, boolean isLocationEnabled) {
        // Runs under the flags as they stood before this instance resets them, so it reflects the
        // previous level or the default.
        if (ConfigApp.debugEnabled) Log.d(TAG, "AbstractOKPPSLib");

        this.locationEnabled = isLocationEnabled;

        this.context = context;
        this.serverUrl = serverUrl;
        this.appId = appId;
        this.senderId = senderId;
        this.logLevel = logLevel;
        this.listener = listener;

        serverUtils = new PPSServerUtils();

        // Rewrites static flags, so the most recently constructed instance sets logging for
        // everything that reads ConfigApp.
        setLogLevel(this.logLevel);

        if (this.locationEnabled) {
            permission = new TedPermission(this.context)
                    .setPermissionListener(this)
                    .setRationaleMessage(R.string.permissionLocationRelationalMessage)
                    .setRationaleConfirmText("OK")
                    .setDeniedMessage(R.string.permissionLocationDeniedMessage)
                    .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

            googleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            // connect returns immediately; onConnected or onConnectionFailed follows later.
            googleApiClient.connect();
        }
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getAppId() {
        return appId;
    }

    public Context getContext() {
        return context;
    }

    /**
     * All four flags are cleared first so that no flag from an earlier level survives. NONE
     * matches no case and leaves all four off.
     */
    private void setLogLevel(Builder.LOGLEVEL logLevel) {
        if (ConfigApp.debugEnabled) Log.d(TAG, "setLogLevel");

        ConfigApp.debugEnabled = false;
        ConfigApp.verboseEnabled = false;
        ConfigApp.infoEnabled = false;
        ConfigApp.errorEnabled = false;

        switch (logLevel) {
            case ALL:
                ConfigApp.verboseEnabled = true;
                ConfigApp.debugEnabled = true;
                ConfigApp.infoEnabled = true;
                ConfigApp.errorEnabled = true;
                break;
            case ERROR:
                ConfigApp.errorEnabled = true;
                break;
            case DEBUG:
                ConfigApp.debugEnabled = true;
                ConfigApp.errorEnabled = true;
                break;
            case VERBOSE:
                ConfigApp.verboseEnabled = true;
                ConfigApp.debugEnabled = true;
                ConfigApp.errorEnabled = true;
                break;
            case INFORMATION:
                ConfigApp.verboseEnabled = true;
                ConfigApp.infoEnabled = true;
                ConfigApp.debugEnabled = true;
                ConfigApp.errorEnabled = true;
                break;
        }
    }


    public void setListener(OKPPSListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true when a registration already exists or a new token was fetched and stored. It
     * returns false only when the token request throws IOException, in which case nothing is
     * stored.
     */
    protected boolean registerDevice() {
        boolean ret = true;

        if (OKPPSRegistrationHelper.isNotRegistered(getContext())) {
            try {
                InstanceID instanceID = InstanceID.getInstance(context);
                // The token is scoped to GCM for the configured sender id; the null extras
                // argument adds no options.
                String token = instanceID.getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

                if (ConfigApp.debugEnabled)
                    Log.d(TAG, "Device registered, registration ID=" + token);

                OKPPSRegistrationHelper.storeRegistrationId(context, token);
            } catch (IOException e) {
                if (ConfigApp.errorEnabled)
                    e.printStackTrace();
                ret = false;
            }
        }

        return ret;
    }

    /******************************************
     *
     *  GoogleApiClient and location callbacks
     *
     *******************************************/

    @Override
    public void onConnected(Bundle bundle) {
        if (ConfigApp.debugEnabled) Log.d(TAG, "Connected to Play Services");

        // Starts the permission flow, whose grant callback requests location updates. permission
        // is non-null here because it is created together with the client in the constructor.
        if (locationEnabled)
            permission.check();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Logged unconditionally, whatever the ConfigApp flags say.
        Log.e(TAG, "Can't connect to GoogleAPIClient for Location updates : " + connectionResult);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only logs. The updates requested in requestLocationUpdates go to the pending intent, not
        // to this listener method.
        if (ConfigApp.debugEnabled) Log.i(TAG, "Did update location : " + location);
    }

    /**
     * Expects googleApiClient to exist and be connected. That holds when this is reached through
     * the permission grant that follows onConnected with location enabled.
     */
    public void requestLocationUpdates() {

        locationRequest = new LocationRequest();

        // 1,800,000 ms is 30 minutes; the fastest interval is the same, so updates arrive at most
        // every 30 minutes.
        locationRequest.setInterval(1800000L);
        locationRequest.setFastestInterval(1800000L);

        // A new fix is delivered only after moving at least 500 m. The request expires after
        // 604,800,000 ms, which is 7 days, and must be made again to continue.
        locationRequest.setSmallestDisplacement(500.0f);
        locationRequest.setExpirationDuration(604800000L);

        // Balanced power accuracy trades position precision for lower battery use.
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // The app id and server URL are saved to a private preferences file. apply writes
        // asynchronously: the values are in memory at once but reach disk a little later.
        SharedPreferences prefs = context.getSharedPreferences("fr.velnerel.pps.config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("EXTRA_PPS_APP_ID", this.getAppId());
        edit.putString("EXTRA_SERVER_URL", this.getServerUrl());
        edit.apply();

        // create a pending intent
        Intent notifyIntent = new Intent(context, PPSLocationService.class);
        // An earlier PendingIntent with the same request code and intent is cancelled and
        // replaced on every call.
        PendingIntent intent = PendingIntent.getService(context, 12, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Uses the PendingIntent form, so updates start PPSLocationService instead of calling back
        // into this object.
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, intent);

        if (ConfigApp.debugEnabled) Log.d(TAG, "Location update requested with priority " + locationRequest.getPriority());
    }

    @Override
    public void onPermissionGranted() {
        // The grant is the only path shown that starts location updates.
        requestLocationUpdates();
    }

    /**
     * A denial leaves location updates unrequested.
     */
    @Override
    public void onPermissionDenied(ArrayList<String> deniedPermissions) { }

    // BUILDER

    public static class Builder {

        private Context context;
        /**
         * Makes build choose appIdDev instead of appIdProd.
         */
        private boolean isDev;
        private String appIdProd;
        private String appIdDev;
        private String senderId;
        private MODE mode;
        private OKPPSListener listener;

        // by default the debug level is disabled
        private LOGLEVEL logLevel = LOGLEVEL.NONE;


        /**
         * Rejects empty app ids, a null mode or a null listener with IllegalArgumentException. ctx
         * is used at once to read the server URL, so it must be non-null.
         */
        public Builder(final Context ctx, final boolean isDev, final String appIdProd, final String appIdDev, final String senderId, final MODE mode, OKPPSListener listener) {
            if (TextUtils.isEmpty(appIdProd))
                throw new IllegalArgumentException("ppsAppIdProd should not be null nor empty");
            if (TextUtils.isEmpty(appIdDev))
                throw new IllegalArgumentException("ppsAppIdDev should not be null nor empty");
            if (mode == null)
                throw new IllegalArgumentException("mode should not be null");
            if (listener == null)
                throw new IllegalArgumentException("listener should not be null");

            this.isDev = isDev;
            context = ctx;
            this.appIdProd = appIdProd;
            this.appIdDev = appIdDev;
            this.senderId = senderId;
            this.mode = mode;
            this.listener = listener;
            // The server URL comes from a string resource, so it is fixed for the app rather than
            // chosen per call.
            this.ppsServerUrl = ctx.getString(R.string.pps_server_url);
        }

        private String ppsServerUrl;
        private boolean locationEnabled = false;

        /**
         * Set which log are shows
         */
        public Builder setLogLevel(LOGLEVEL logLevel) {
            // Rejecting null here keeps the library's setLogLevel from switching on null.
            if (logLevel == null)
                throw new IllegalArgumentException("debugMode should not be null");
            this.logLevel = logLevel;
            return this;
        }

	/**
	 * Build
	 */
	public OKPPSLib build() {
        OKPPSLib lib;
        // For example, isDev true with app ids "a-dev" and "a-prod" gives "a-dev".
        String appId = isDev ? appIdDev : appIdProd;


        // Without Play Services neither mode applies, and the fallback class is built; build does
        // not notify the listener on that path.
        if (PPSUtils.checkPlayServices(context)) {
            switch (mode) {
                case ASYNC: {
                    lib = new OKPPSLibDefaultAsync(context, ppsServerUrl, appId, senderId, logLevel, listener, locationEnabled);
                }
                break;

                case SYNC: {
                    lib = new OKPPSLibDefaultSync(context, ppsServerUrl, appId, senderId, logLevel, listener, locationEnabled);
                }
                break;

                default:
                    // Reached only for a MODE value other than SYNC and ASYNC.
                    throw new IllegalStateException("unknown mode " + mode);
            }

            // Notify the listener when the device is not registered yet or has no client id
            if (OKPPSRegistrationHelper.isNotRegistered(context) || TextUtils.isEmpty(OKPPSRegistrar.getClientId(context))) {
                // Called before build returns, so the listener receives the instance before the
                // caller holds it. A device that is already registered and has a client id gets no
                // call here.
                listener.onLibReady(lib);
            }
        } else {
            lib = new OKPPSLibNoPlayServices(context, ppsServerUrl, appId, senderId, logLevel, listener, locationEnabled);
        }

        return lib;
		}

        // ENUM

        public enum LOGLEVEL {
            /**
             * Flags set by each level: ALL and INFORMATION enable all four; VERBOSE enables
             * verbose, debug and error; DEBUG enables debug and error; ERROR enables only error;
             * NONE enables none.
             */
            ALL, ERROR, DEBUG, VERBOSE, INFORMATION, NONE
        }

        /*
         * The mode is used to determine whether the Library is in SYNC or ASYNC
         */
        public enum MODE {
            /**
             * Selects OKPPSLibDefaultSync or OKPPSLibDefaultAsync in build when Play Services is
             * available.
             */
            SYNC, ASYNC
        }
	}
}
