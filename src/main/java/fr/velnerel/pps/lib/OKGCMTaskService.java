/*
 * Decides the outcome of each deferred push task. A subclass reports the task state, but a
 * reschedule request for a message received an hour or more earlier becomes a failure after
 * onTaskStale. Tasks without extras fail after onTaskMissingData.
 */
package fr.velnerel.pps.lib;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

public abstract class OKGCMTaskService extends GcmTaskService {

    private static final String logTag = OKGCMTaskService.class.getSimpleName();

    @Override
    public int onRunTask(TaskParams taskParams) {
        int result = GcmNetworkManager.RESULT_FAILURE;

        if (taskParams.getExtras() != null) {
            // Bundle.getLong returns 0 when the key is absent, so the computed age is the whole
            // current time and any reschedule counts as stale.
            long receivedTime = taskParams.getExtras().getLong("EXTRA_KEY_RECEIVED_TIME");
            result = checkTaskState(taskParams);

            // Give up rescheduling once the message is older than one hour
            if (result == GcmNetworkManager.RESULT_RESCHEDULE &&
                    System.currentTimeMillis() - receivedTime >= 3600000L) {
                onTaskStale(taskParams);
                result = GcmNetworkManager.RESULT_FAILURE;
            }
        } else {
            onTaskMissingData(taskParams);
        }
        return result;
    }

    protected abstract int checkTaskState(TaskParams taskParams);

    protected abstract void onTaskStale(TaskParams taskParams);

    protected abstract void onTaskMissingData(TaskParams taskParams);

}
