/*
 * Runs the synchronous registration flow from OKPPSLibDefaultSync off the calling thread, then
 * hands its results back on the thread that built the object. register and unregister each start
 * an AsyncTask whose background work calls the superclass method. The instance registers itself as
 * the superclass listener, so results from that work arrive in its own callbacks. Each callback
 * posts the result through mHandler to mAppListener, the listener the application passed in.
 */
package fr.velnerel.pps.lib;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.Set;

class OKPPSLibDefaultAsync extends OKPPSLibDefaultSync implements OKPPSListener {
    /**
     * Bound to the Looper of the thread that runs the constructor; every callback to mAppListener
     * runs on that thread.
     */
    private Handler mHandler;
    private OKPPSListener mAppListener;

    public OKPPSLibDefaultAsync(final Context context, String serverUrl, String appId, String senderId, OKPPSLib.Builder.LOGLEVEL loglevel, OKPPSListener listener, boolean isLocationEnabled) {
        super(context, serverUrl, appId, senderId, loglevel, listener, isLocationEnabled);
        super.setListener(this); // OKPPSLibDefaultAsync is listening for mListener synchronous behaviour
        mAppListener = listener; // mAppListener is used to communicate result on the main thread
        // new Handler() takes the current thread's Looper and throws on a thread that has none, so
        // this object must be built on a Looper thread such as the main thread.
        mHandler = new Handler();
    }

    @Override
    public boolean register(final Set<String> groups) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The qualified super call runs the synchronous superclass method; calling this
                // class's own register here would just start another task instead of doing the
                // work.
                OKPPSLibDefaultAsync.super.register(groups);
                return null;
            }
        }.execute();
        // Returns true as soon as the task is started; the real outcome only reaches mAppListener.
        return true;
    }

    @Override
    public boolean unregister(final Set<String> groups) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                OKPPSLibDefaultAsync.super.unregister(groups);
                return null;
            }
        }.execute();
        // As with register, true only means the background task was started.
        return true;
    }

    @Override
    public void onRegistered(final OKPPSRegistrationResult result) {
        // The superclass calls back from the background thread; posting makes mAppListener run on
        // the handler's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAppListener.onRegistered(result);
            }
        });
    }

    @Override
    public void onUnregistered(final OKPPSRegistrationResult result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAppListener.onUnregistered(result);
            }
        });
    }

    @Override
    public void onGroupChanged(final OKPPSRegistrationResult result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAppListener.onGroupChanged(result);
            }
        });
    }

    @Override
    public void onLibReady(final OKPPSLib reference) {
        // Relayed like the other callbacks, so onLibReady also reaches the application on the
        // handler's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAppListener.onLibReady(reference);
            }
        });
    }
}
