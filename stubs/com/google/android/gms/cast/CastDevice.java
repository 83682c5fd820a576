// Stand-in for Google Play services cast (com.google.android.gms.cast, not served on Maven Central):
// the receiver device a selected media route names. It records what the app sends to it.
package com.google.android.gms.cast;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CastDevice {
    /** Route extra naming the device; MediaRouter.connectDevice writes it the same way. */
    static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";
    static final String EXTRA_CAST_DEVICE_NAME = "com.google.android.gms.cast.EXTRA_CAST_DEVICE_NAME";

    private static final Map<String, CastDevice> DEVICES = new HashMap<>();

    private final String deviceId;
    private final String friendlyName;
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private CastDevice(String deviceId, String friendlyName) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
    }

    /** The device a route's extras name (one per device id, as on the network), or null when they name none. */
    public static CastDevice getFromBundle(Bundle extras) {
        if (extras == null || extras.getString(EXTRA_CAST_DEVICE) == null) {
            return null;
        }
        synchronized (DEVICES) {
            CastDevice device = DEVICES.get(extras.getString(EXTRA_CAST_DEVICE));
            if (device == null) {
                device = new CastDevice(extras.getString(EXTRA_CAST_DEVICE), extras.getString(EXTRA_CAST_DEVICE_NAME));
                DEVICES.put(device.deviceId, device);
            }
            return device;
        }
    }

    /** What the receiver got, oldest first: "namespace message" lines and "load contentId" lines. */
    public List<String> getReceivedMessages() {
        // getReceivedMessages exists only in this stub; the public CastDevice keeps no record of
        // what is sent to it.
        return new ArrayList<>(received);
    }

    void receive(String line) {
        received.add(line);
    }
}
