// Stand-in for Google Play services cast (com.google.android.gms.cast, not served on Maven Central).
// Cast.API plugs a small in-process client into the real GoogleApiClient: once connected it talks
// to the CastDevice named in the options, which keeps what it receives. Results arrive through
// PendingResult callbacks on the main looper, as with the real service.
package com.google.android.gms.cast;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class Cast {
    private Cast() {
    }

    public static final Api<CastOptions> API = new Api<>("Cast.API", new ClientBuilder(), CastClient.KEY);

    public static final CastApi CastApi = new CastApiImpl();

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    public abstract static class Listener {
        public void onApplicationDisconnected(int statusCode) {
        }
    }

    public interface ApplicationConnectionResult extends Result {
        String getSessionId();
    }

    public static final class CastOptions implements Api.ApiOptions.HasOptions {
        final CastDevice castDevice;
        final Listener listener;

        private CastOptions(CastDevice castDevice, Listener listener) {
            this.castDevice = castDevice;
            this.listener = listener;
        }

        public static Builder builder(CastDevice castDevice, Listener listener) {
            return new Builder(castDevice, listener);
        }

        public static final class Builder {
            private final CastDevice castDevice;
            private final Listener listener;

            private Builder(CastDevice castDevice, Listener listener) {
                // A null device or listener is accepted here, while the Play services builder
                // throws. A null device then makes the connection fail with API_UNAVAILABLE.
                this.castDevice = castDevice;
                this.listener = listener;
            }

            public CastOptions build() {
                return new CastOptions(castDevice, listener);
            }
        }
    }

    public interface CastApi {
        PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId, boolean relaunchIfRunning);

        PendingResult<Status> stopApplication(GoogleApiClient client, String sessionId);

        PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message);

        void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks) throws IOException;

        void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException;
    }

    /** The session with one device: connected state, running application, open channels. */
    static final class CastClient implements Api.zzb {
        static final Api.zzc<CastClient> KEY = new Api.zzc<>();
        private static int sessions;

        final CastDevice device;
        private final Looper looper;
        private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
        private boolean connected;
        String applicationId;
        String sessionId;
        final Map<String, MessageReceivedCallback> channels = new HashMap<>();

        CastClient(CastDevice device, Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
            this.device = device;
            this.looper = looper;
            this.connectionCallbacks = connectionCallbacks;
        }

        static CastClient of(GoogleApiClient client) {
            return client.zza(KEY);
        }

        boolean launch(String appId) {
            if (!connected || device == null) {
                return false;
            }
            if (sessionId == null || !appId.equals(applicationId)) {
                applicationId = appId;
                synchronized (CastClient.class) {
                    sessionId = "session-" + (++sessions);
                }
            }
            return true;
        }

        // GoogleApiClient connection: the device answers at once, on the client's looper; the
        // client reports the binding, then its connection.
        @Override
        public void zza(final GoogleApiClient.zza callbacks) {
            connected = device != null;
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    callbacks.zza(new ConnectionResult(connected ? ConnectionResult.SUCCESS : ConnectionResult.API_UNAVAILABLE));
                    if (connected) {
                        connectionCallbacks.onConnected(null);
                    }
                }
            });
        }

        @Override
        public void disconnect() {
            connected = false;
            applicationId = null;
            sessionId = null;
            channels.clear();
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

    private static final class ClientBuilder extends Api.zza<CastClient, CastOptions> {
        @Override
        public CastClient zza(Context context, Looper looper, com.google.android.gms.common.internal.zzf settings, CastOptions options,
                              GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
            return new CastClient(options == null ? null : options.castDevice, looper, connectionCallbacks);
        }
    }

    static Status status(boolean success) {
        return new Status(success ? CommonStatusCodes.SUCCESS : CommonStatusCodes.ERROR);
    }

    private static final class CastApiImpl implements CastApi {
        @Override
        public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId, boolean relaunchIfRunning) {
            CastClient cast = CastClient.of(client);
            // relaunchIfRunning is never used here, so launching the running application again
            // keeps its session. The real call relaunches it when the flag is true.
            final boolean launched = cast.launch(applicationId);
            final String sessionId = cast.sessionId;
            return new ResultPending<ApplicationConnectionResult>(new ApplicationConnectionResult() {
                @Override
                public String getSessionId() {
                    return launched ? sessionId : null;
                }

                @Override
                public Status getStatus() {
                    return status(launched);
                }
            });
        }

        @Override
        public PendingResult<Status> stopApplication(GoogleApiClient client, String sessionId) {
            CastClient cast = CastClient.of(client);
            boolean running = sessionId != null && sessionId.equals(cast.sessionId);
            if (running) {
                cast.applicationId = null;
                cast.sessionId = null;
            }
            return new ResultPending<>(status(running));
        }

        @Override
        public PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message) {
            CastClient cast = CastClient.of(client);
            boolean sent = cast.isConnected() && cast.sessionId != null && cast.channels.containsKey(namespace);
            if (sent) {
                cast.device.receive(namespace + " " + message);
            }
            return new ResultPending<>(status(sent));
        }

        @Override
        public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks) throws IOException {
            CastClient cast = CastClient.of(client);
            if (!cast.isConnected()) {
                throw new IOException("Not connected to a device");
            }
            cast.channels.put(namespace, callbacks);
        }

        @Override
        public void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException {
            CastClient.of(client).channels.remove(namespace);
        }
    }
}
