// Stand-in for Google Play services GCM (com.google.android.gms:play-services-gcm), not on Maven
// Central: a task scheduled through GcmNetworkManager for a GcmTaskService.
package com.google.android.gms.gcm;

import android.os.Bundle;

public abstract class Task {

    final Class<? extends GcmTaskService> service;
    final String tag;
    final Bundle extras;

    Task(Class<? extends GcmTaskService> service, String tag, Bundle extras) {
        this.service = service;
        this.tag = tag;
        this.extras = extras;
    }
}
