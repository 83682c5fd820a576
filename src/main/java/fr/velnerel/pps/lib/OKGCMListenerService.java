/*
 * Receives push messages and handles them in one of two ways. A message whose bundle id is
 * recognised goes to a subclass hook. Any other message is deferred to a one-off background task
 * that runs in the subclass's task service. Deferred bundles are stamped with their receipt time
 * under a key that OKGCMTaskService reads to stop rescheduling after an hour. Empty bundles are
 * ignored.
 */
package fr.velnerel.pps.lib;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;

public abstract class OKGCMListenerService extends GcmListenerService {

    private static final String logTag = OKGCMListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        super.onMessageReceived(from, bundle);

        if (!bundle.isEmpty()) {
            // tag is null when the bundle has no "_id"; its task is then tagged with its receipt time.
            String tag = bundle.getString("_id");

            if (!PPSUtils.isKnownBundleId(getApplicationContext(), bundle)) {
                // Stamped before createTask so that the time travels inside the task extras.
                bundle.putLong("EXTRA_KEY_RECEIVED_TIME", System.currentTimeMillis());
                // For example, a bundle without "_id" received at 123456 ms is scheduled under the
                // tag "123456".
                Task task = createTask(tag != null ? tag : String.valueOf(bundle.getLong("EXTRA_KEY_RECEIVED_TIME")), bundle);
                GcmNetworkManager.getInstance(getApplicationContext()).schedule(task);
            } else {
                handlePpsMessage(tag, bundle);
            }
        }
    }

    protected void handlePpsMessage(String tag, Bundle bundle) {
        // Hook for subclasses, does nothing by default
    }

    /**
     * The task runs within 0 to 60 seconds of scheduling and carries the bundle as its extras;
     * subclasses may override this to change the constraints.
     */
    protected Task createTask(String taskTag, Bundle userExtras) {
        return new OneoffTask.Builder()
                .setService(getTaskServiceClass())
                .setExecutionWindow(0L, 60L)
                .setTag(taskTag)
                .setExtras(userExtras)
                .setRequiredNetwork(0)
                .setRequiresCharging(false)
                .build();
    }

    protected abstract Class<? extends GcmTaskService> getTaskServiceClass();
}
