// Stand-in for Google Play services GCM (com.google.android.gms:play-services-gcm), not on Maven
// Central: what a GcmTaskService receives for one run of a task.
package com.google.android.gms.gcm;

import android.os.Bundle;

public class TaskParams {

    private final String tag;
    private final Bundle extras;

    public TaskParams(String tag, Bundle extras) {
        this.tag = tag;
        this.extras = extras;
    }

    public String getTag() {
        return tag;
    }

    public Bundle getExtras() {
        return extras;
    }
}
