// Stand-in for Google Play services cast (com.google.android.gms.cast, not served on Maven Central):
// the media channel. load hands the media to the connected device.
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {
    private static final String NAMESPACE = "urn:x-cast:com.google.cast.media";

    private OnStatusUpdatedListener statusListener;
    private OnMetadataUpdatedListener metadataListener;

    public interface OnStatusUpdatedListener {
        void onStatusUpdated();
    }

    public interface OnMetadataUpdatedListener {
        void onMetadataUpdated();
    }

    public interface MediaChannelResult extends Result {
    }

    public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
        statusListener = listener;
    }

    public void setOnMetadataUpdatedListener(OnMetadataUpdatedListener listener) {
        metadataListener = listener;
    }

    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
        // The message is never parsed here, so every message fires the status listener; the public
        // player parses it and updates its media status first.
        if (statusListener != null) {
            statusListener.onStatusUpdated();
        }
    }

    /** Succeeds when the media channel is open on a running receiver application. */
    public PendingResult<MediaChannelResult> requestStatus(GoogleApiClient client) {
        Cast.CastClient cast = Cast.CastClient.of(client);
        return result(cast.isConnected() && cast.sessionId != null && cast.channels.containsKey(NAMESPACE));
    }

    public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo mediaInfo, boolean autoplay) {
        Cast.CastClient cast = Cast.CastClient.of(client);
        // Here load succeeds at once and fires both listeners before it returns; the public player
        // sends a request to the receiver and reports back through the PendingResult.
        boolean loaded = cast.isConnected() && cast.sessionId != null && cast.channels.containsKey(NAMESPACE);
        if (loaded) {
            cast.device.receive("load " + mediaInfo.contentId);
            if (statusListener != null) {
                statusListener.onStatusUpdated();
            }
            if (metadataListener != null) {
                metadataListener.onMetadataUpdated();
            }
        }
        return result(loaded);
    }

    private static PendingResult<MediaChannelResult> result(boolean success) {
        final Status status = Cast.status(success);
        return new ResultPending<MediaChannelResult>(new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
