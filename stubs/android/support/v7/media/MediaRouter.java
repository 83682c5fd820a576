// Stand-in for mediarouter-v7's MediaRouter (android.support.v7.media, not served on Maven Central).
// There is no device discovery here: a test or a try connects a cast device with connectDevice,
// which selects a route whose extras name it, as the cast route provider does; disconnectDevice
// unselects it. Registered callbacks hear both, on the calling thread.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MediaRouter {
    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 1 << 2;

    private static MediaRouter instance;

    private final Map<Callback, MediaRouteSelector> callbacks = new LinkedHashMap<>();
    private RouteInfo selectedRoute;

    private MediaRouter() {
    }

    /**
     * Null context is accepted here; the real getInstance throws IllegalArgumentException.
     */
    public static synchronized MediaRouter getInstance(Context context) {
        if (instance == null) {
            instance = new MediaRouter();
        }
        return instance;
    }

    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        // Flags are ignored and no discovery starts; the real router scans when given
        // CALLBACK_FLAG_REQUEST_DISCOVERY.
        callbacks.put(callback, selector);
    }

    /** The selected route, or null when no device is connected. */
    public RouteInfo getSelectedRoute() {
        // Null here until connectDevice; the real router always returns a route, the default one
        // at first.
        return selectedRoute;
    }

    /** Connects a cast device: selects a route for it, unselecting the previous one. */
    public static void connectDevice(String deviceId, String friendlyName) {
        Bundle extras = new Bundle();
        // Same keys as CastDevice.getFromBundle reads.
        extras.putString("com.google.android.gms.cast.EXTRA_CAST_DEVICE", deviceId);
        extras.putString("com.google.android.gms.cast.EXTRA_CAST_DEVICE_NAME", friendlyName);
        getInstance(null).select(new RouteInfo(extras));
    }

    /** Disconnects the connected device, if any. */
    public static void disconnectDevice() {
        getInstance(null).select(null);
    }

    private void select(RouteInfo route) {
        RouteInfo previous = selectedRoute;
        selectedRoute = route;
        List<Callback> listeners = new ArrayList<>(callbacks.keySet());
        if (previous != null) {
            for (Callback callback : listeners) {
                callback.onRouteUnselected(this, previous);
            }
        }
        if (route != null) {
            for (Callback callback : listeners) {
                callback.onRouteSelected(this, route);
            }
        }
    }

    public abstract static class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }

    public static final class RouteInfo {
        private final Bundle extras;

        RouteInfo(Bundle extras) {
            this.extras = extras;
        }

        public Bundle getExtras() {
            return extras;
        }
    }
}
