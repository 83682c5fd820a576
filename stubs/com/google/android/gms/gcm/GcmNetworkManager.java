// Stand-in for Google Play services GCM (com.google.android.gms:play-services-gcm), not on Maven
// Central. schedule() starts the task's GcmTaskService with the task (under Robolectric the
// started intent is recorded: hand it to the service with a ServiceController).
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GcmNetworkManager {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    public static final int RESULT_FAILURE = 2;

    private final Context context;

    private GcmNetworkManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GcmNetworkManager getInstance(Context context) {
        return new GcmNetworkManager(context);
    }

    public void schedule(Task task) {
        Intent intent = new Intent(context, task.service)
                .setAction(GcmTaskService.SERVICE_ACTION_EXECUTE_TASK)
                .putExtra(GcmTaskService.EXTRA_TAG, task.tag)
                .putExtra(GcmTaskService.EXTRA_EXTRAS, task.extras);
        // Here the task starts at once, with its window and conditions ignored; the public manager
        // leaves the timing to the Play services scheduler.
        context.startService(intent);
    }
}
