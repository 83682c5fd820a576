/*
 * Keeps one process-wide Chromecast session and pushes the item the app is showing to it.
 * Selecting a route in the media router builds and connects a GoogleApiClient for the chosen
 * device. Once connected, the receiver application is launched, the custom channel is opened and
 * the current item is sent. Each cast call replaces currentItem, but only sends it while a session
 * is live: its JSON goes on the custom channel and, for a video, the stream is loaded on the
 * remote media player. Route unselection, connection failure, receiver disconnect and a failed
 * launch all go through teardown, which resets the session fields.
 */
package com.renmetor.flux.chromecast;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;

import com.renmetor.flux.model.AbstractArticleChromecast;
import com.renmetor.flux.model.Article;
import com.renmetor.flux.model.Image;
import com.renmetor.flux.model.Video;
import com.renmetor.flux.utils.TagHelper;
import com.renmetor.sportsauvergne.R;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

public final class ChromecastHolder {
    private static final String TAG = ChromecastHolder.class.getSimpleName();

    /**
     * Created lazily by getInstance, which checks it twice with the class lock taken between the
     * checks.
     */
    private static ChromecastHolder instance;
    private GoogleApiClient apiClient;
    /* media route selector */
    private final MediaRouter mediaRouter;
    private final MediaRouteSelector routeSelector;
    private final MyMediaRouterCallback routerCallback;
    /**
     * Becomes true only after the receiver application launches successfully. Together with
     * connectionSuspended it decides isCasting, which gates every send.
     */
    private boolean applicationStarted = false;
    private boolean connectionSuspended;
    private Context context;
    private String applicationSessionId;
    private CastDevice castDevice;
    private RenmeTorChannel channel;
    private RemoteMediaPlayer remotePlayer;

    /**
     * Last item the app asked to cast. It is kept even when no session is live, so the launch
     * callback can send it as soon as the receiver application is up.
     */
    private AbstractArticleChromecast currentItem;

    private ChromecastHolder(Context context) {
        // The instance is static and lives for the whole process, so it holds the application
        // context rather than the caller's, which would otherwise stay referenced for that long.
        this.context = context.getApplicationContext();

        mediaRouter = MediaRouter.getInstance(this.context);
        // buildSelector returns null unless mediaRouter and context are already set, so this order
        // matters; registerRouterCallback below needs the selector built here.
        routeSelector = buildSelector();
        routerCallback = new MyMediaRouterCallback();
        remotePlayer = createRemotePlayer();
        // The discovery-request flag makes the router actively scan for devices matching the
        // selector.
        registerRouterCallback();

        currentItem = new ArticleChromecastEmpty(this.context);
    }

    /**
     * The context is used only by the first call that creates the instance; later calls ignore
     * their argument.
     */
    public static ChromecastHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (ChromecastHolder.class) {
                if (instance == null) {
                    instance = new ChromecastHolder(context);
                }
            }
        }
        return instance;
    }

    /**
     * Matches routes to devices that can run the receiver application whose id is in the
     * chromecast_id string resource.
     */
    public MediaRouteSelector buildSelector() {
        if (mediaRouter != null && context != null) {
            return new MediaRouteSelector.Builder()
                    .addControlCategory(CastMediaControlIntent.categoryForCast(context.getString(R.string.chromecast_id)))
                    .build();
        }
        return null;
    }

    public MediaRouteSelector getRouteSelector() {
        return routeSelector;
    }

    /*
     * Obtain API Client for device
     */
    private void connectApiClient() {
        // Ties the session to the device picked in onRouteSelected and sends receiver disconnects
        // to castListener.
        Cast.CastOptions.Builder builder = Cast.CastOptions.builder(castDevice, castListener);
        apiClient = new GoogleApiClient.Builder(context)
                .addApi(Cast.API, builder.build())
                .addConnectionCallbacks(new ConnectionCallbacks())
                .addOnConnectionFailedListener(new ConnectionFailedListener())
                .build();
        // Connecting is asynchronous: the outcome arrives in ConnectionCallbacks.onConnected or in
        // ConnectionFailedListener.
        apiClient.connect();
        TagHelper.trackChromecast();
    }

    private void registerRouterCallback() {
        mediaRouter.addCallback(routeSelector, routerCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
    }

    /**
     * Also assigns the field itself. Both listeners are empty, so status and metadata updates from
     * the receiver are ignored.
     */
    private RemoteMediaPlayer createRemotePlayer() {
        remotePlayer = new RemoteMediaPlayer();
        remotePlayer.setOnStatusUpdatedListener(new RemoteMediaPlayer.OnStatusUpdatedListener() {

            @Override
            public void onStatusUpdated() {
            }
        });
        remotePlayer.setOnMetadataUpdatedListener(new RemoteMediaPlayer.OnMetadataUpdatedListener() {

            @Override
            public void onMetadataUpdated() {
            }
        });
        return remotePlayer;
    }

    /**
     * Makes a new channel and registers it for incoming messages under its namespace. If that
     * registration throws, the error is logged but the channel stays assigned, so sendItem still
     * sends on it.
     */
    private void openChannel() {
        if (context != null && apiClient != null) {
            channel = new RenmeTorChannel(context);
            try {
                Cast.CastApi.setMessageReceivedCallbacks(
                        apiClient, channel.getNamespace(),
                        channel);
            } catch (IOException e) {
                Log.e(TAG, "Exception while creating channel", e);
            }
        }
    }

    /**
     * Registers the remote player on its own namespace, discarding any failure, then asks the
     * receiver for the player status.
     */
    public void attachPlayer() {
        if (remotePlayer != null) {
            try {
                Cast.CastApi.setMessageReceivedCallbacks(apiClient, remotePlayer.getNamespace(),
                        remotePlayer);
            } catch (Exception e) {
            }
            // The status reply is asynchronous, so playMedia gets whatever currentItem is when the
            // reply arrives, which may be newer than the item that triggered this call.
            remotePlayer.requestStatus(apiClient).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                @Override
                public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                    if (result.getStatus().isSuccess()) {
                        playMedia(currentItem);
                    }
                }
            });
        } else {
            playMedia(currentItem);
        }
    }

    /**
     * Only video items are loaded; any other item type is ignored. A video gets movie metadata
     * with its title and is sent as a buffered mp4 stream.
     */
    public void playMedia(AbstractArticleChromecast item) {
        if (item instanceof ArticleChromecastVideo) {
            ArticleChromecastVideo articleChromecastVideo = (ArticleChromecastVideo) item;
            MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, articleChromecastVideo.getTitre());
            MediaInfo mediaInfo = new MediaInfo.Builder(articleChromecastVideo.getUrlVideo())
                    .setContentType("video/mp4")
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(mediaMetadata)
                    .build();
            try {
                if (remotePlayer != null && apiClient != null) {
                    // The true argument starts playback as soon as the receiver has loaded the
                    // media. The load result and any exception are discarded.
                    remotePlayer.load(apiClient, mediaInfo, true).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {

                        @Override
                        public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                            if (result.getStatus().isSuccess()) {
                            }
                        }
                    });
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Used after a suspended connection resumes: a fresh channel object is built and registered
     * again on the existing client.
     */
    private void reopenChannel() {
        openChannel();
    }

    public void stopCasting() {
        teardown();
    }

    /**
     * True only between a successful launch and teardown, and false while the connection is
     * suspended. During a suspension, sendItem still records the item but sends nothing until
     * onConnected clears the flag.
     */
    public boolean isCasting() {
        return applicationStarted && !connectionSuspended;
    }

    /**
     * Tear down the connection to the receiver
     */
    private void teardown() {
        // Reached from route unselection, connection failure, application disconnect and failed
        // launch, so it may run several times. After the first run apiClient is null and only the
        // fields are reset. The receiver session and channel are closed once the application
        // started, a suspended connection included.
        Log.d(TAG, "teardown");
        if (apiClient != null) {
            if (applicationStarted) {
                // Device still alive, we leave gracefully
                if (apiClient.isConnected() || apiClient.isConnecting()) {
                    try {
                        Cast.CastApi.stopApplication(apiClient, applicationSessionId);
                        if (channel != null) {
                            Cast.CastApi.removeMessageReceivedCallbacks(apiClient,
                                    channel.getNamespace());
                            channel = null;
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "Exception while removing channel", e);
                    }
                    apiClient.disconnect();
                }
                // Reset even when the client was neither connected nor connecting, so isCasting
                // turns false.
                applicationStarted = false;
            }
            // A later route selection builds a new client in connectApiClient.
            apiClient = null;
        }
        castDevice = null;
        connectionSuspended = false;
        applicationSessionId = null;
    }

    /**
     * A null article is ignored and leaves currentItem unchanged.
     */
    public void castArticle(Article article) {
        if (article != null) {
            sendItem(new ArticleChromecastArticle(context, article));
        }
    }

    public void castPhoto(Image image, int position, int nombre) {
        sendItem(new ArticleChromecastPhoto(context, image, position, nombre));
    }

    public void castVideo(Video video) {
        sendItem(new ArticleChromecastVideo(context, video));
    }

    public void castEmpty() {
        sendItem(new ArticleChromecastEmpty(context));
    }

    /**
     * The item is stored before the isCasting check, so a launch that is still pending or a later
     * status reply picks it up.
     */
    private void sendItem(AbstractArticleChromecast item) {
        currentItem = item;
        if (isCasting()) {
            // Registers the player callbacks again on every send. If the item is a video, the
            // status reply then loads it.
            attachPlayer();
            if (context != null && channel != null && apiClient != null) {
                // The JSON goes on the custom channel for every item type, videos included. The
                // send result and any exception are discarded.
                String json = item.getJson();
                try {
                    Cast.CastApi.sendMessage(apiClient,
                            channel.getNamespace(),
                            json).setResultCallback(new ResultCallback<Status>() {

                        @Override
                        public void onResult(Status result) {
                            if (!result.isSuccess()) {
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Cast listener, used to get events from the receiver
     */
    private Cast.Listener castListener = new Cast.Listener() {

        // The receiver side ended the application or lost the link, so the whole session is torn
        // down.
        @Override
        public void onApplicationDisconnected(int errorCode) {
            teardown();
        }
    };

    /**
     * Handle selection and deselection from the media route
     * chooser
     */
    private class MyMediaRouterCallback extends MediaRouter.Callback {

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            // The cast device comes from the route's extras bundle and must be set before
            // connectApiClient builds the cast options from it.
            castDevice = CastDevice.getFromBundle(info.getExtras());
            connectApiClient();
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            // Unselecting the route in the chooser ends the receiver session if one was launched.
            teardown();
            castDevice = null;
        }
    }

    /**
     * Google client API connection failing
     */
    private class ConnectionFailedListener implements
            GoogleApiClient.OnConnectionFailedListener {

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // Here applicationStarted is usually still false, so teardown just drops the client
            // and resets the fields.
            teardown();
        }
    }

    private class ConnectionCallbacks implements
            GoogleApiClient.ConnectionCallbacks {

        @Override
        public void onConnected(Bundle hint) {
            // After a suspension the launch is skipped: only the channel is registered again, and
            // the existing session id is kept.
            if (connectionSuspended) {
                // Connection re-established after a suspension: reopen the channel
                connectionSuspended = false;
                reopenChannel();
            } else {
                try {
                    // The false argument joins an instance of the receiver application that is
                    // already running instead of restarting it. Any exception thrown here is
                    // discarded.
                    Cast.CastApi.launchApplication(apiClient,
                            context.getString(R.string.chromecast_id),
                            false).setResultCallback(
                            new ResultCallback<Cast.ApplicationConnectionResult>() {

                                @Override
                                public void onResult(
                                        Cast.ApplicationConnectionResult result) {
                                    // The order matters: sendItem checks isCasting and needs a
                                    // channel, so applicationStarted and openChannel must come
                                    // before it.
                                    if (result.getStatus().isSuccess()) {
                                        applicationStarted = true;
                                        applicationSessionId = result.getSessionId();
                                        openChannel();
                                        sendItem(currentItem);
                                    } else {
                                        // The application could not be
                                        // launched
                                        // Stop the application
                                        teardown();
                                    }
                                }
                            });
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onConnectionSuspended(int connectionCause) {
            // Only the flag is set; isCasting returns false until onConnected sees the flag and
            // reopens the channel.
            connectionSuspended = true;
        }
    }
}
