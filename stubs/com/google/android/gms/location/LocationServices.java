// Stand-in for Google Play services location (com.google.android.gms:play-services-location), not
// on Maven Central. API plugs a local client into the real GoogleApiClient (play-services-base);
// it connects at once without Play services. FusedLocationApi answers from the platform
// LocationManager: the freshest last known fix, and updates from the network provider (the GPS
// provider for a priority finer than balanced).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LocationServices {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API",
            new Api.zza<LocalClient, Api.ApiOptions.NoOptions>() {
                @Override
                public LocalClient zza(Context context, Looper looper, com.google.android.gms.common.internal.zzf settings,
                                       Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                                       GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new LocalClient(looper);
                }
            }, new Api.zzc<LocalClient>());

    public static final FusedLocationProviderApi FusedLocationApi = new PlatformFusedLocation();

    /** The connection GoogleApiClient keeps for this API: nothing to reach, so it connects at once (reported on the client's looper). */
    static class LocalClient implements Api.zzb {
        private boolean connected;
        private final Looper looper;

        LocalClient(Looper looper) {
            this.looper = looper;
        }

        /** GoogleApiClient takes the report on its own looper's thread only. */
        @Override
        public void zza(final GoogleApiClient.zza progress) {
            new android.os.Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    connected = true;
                    progress.zza(new ConnectionResult(ConnectionResult.SUCCESS));
                }
            });
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public void zza(com.google.android.gms.common.internal.zzp account, Set<Scope> scopes) {
        }

        @Override
        public boolean zzmE() {
            return false;
        }

        @Override
        public boolean zznb() {
            return false;
        }

        @Override
        public Intent zznc() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder zzoT() {
            return null;
        }
    }

    static class PlatformFusedLocation implements FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

        private static LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        private static String provider(LocationRequest request) {
            // Only a priority below balanced, such as high accuracy (100), uses GPS. Low power and
            // no power both ask the network provider for fixes of their own, while the fused
            // provider gives no power only fixes that other apps requested.
            return request.priority < LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        }

        @Override
        @SuppressWarnings("MissingPermission")
        public Location getLastLocation(GoogleApiClient client) {
            // The client's connection is never checked here; the public API throws
            // IllegalStateException when the GoogleApiClient is not yet connected.
            LocationManager lm = manager(client);
            Location best = null;
            // The fix with the newest time among enabled providers is returned as it is, with no
            // blending of sources.
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return best;
        }

        @Override
        @SuppressWarnings("MissingPermission")
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            android.location.LocationListener platform = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            synchronized (listeners) {
                android.location.LocationListener old = listeners.put(listener, platform);
                if (old != null) {
                    manager(client).removeUpdates(old);
                }
            }
            // Only fastestInterval and smallestDisplacement reach the platform here; interval and
            // expirationDuration are ignored, while the fused provider applies both.
            manager(client).requestLocationUpdates(provider(request), request.fastestInterval,
                    request.smallestDisplacement, platform, client.getLooper());
        }

        @Override
        @SuppressWarnings("MissingPermission")
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, PendingIntent callbackIntent) {
            manager(client).requestLocationUpdates(provider(request), request.fastestInterval,
                    request.smallestDisplacement, callbackIntent);
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener platform;
            synchronized (listeners) {
                platform = listeners.remove(listener);
            }
            if (platform != null) {
                manager(client).removeUpdates(platform);
            }
        }
    }
}
