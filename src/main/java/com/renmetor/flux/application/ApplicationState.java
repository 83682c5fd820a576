/*
 * Tracks whether this process is in the foreground and when it last went to the background, so
 * callers can tell how long the app sat idle. updateForegroundState reads the process importance
 * from ActivityManager, records the background time in seconds and stops casting; isIdleTooLong
 * compares that time with now. One lazily created instance holds the foreground flag, while the
 * background time is static.
 */
package com.renmetor.flux.application;

import android.app.ActivityManager;
import android.content.Context;

import com.renmetor.flux.chromecast.ChromecastHolder;

import java.util.Iterator;
import java.util.List;

public class ApplicationState {

    private static final String TAG = ApplicationState.class.getSimpleName();

    /**
     * Seconds since the epoch; 0 means no background transition has been recorded, which
     * isIdleTooLong treats as not idle.
     */
    private static long lastBackgroundTime = 0;
    private boolean inForeground;
    private static volatile ApplicationState instance = null;

    private ApplicationState() {

    }

    /**
     * Double-checked locking; volatile on instance makes the unsynchronised check see a fully
     * constructed object.
     */
    public static ApplicationState getInstance() {
        if (instance == null) {
            synchronized (ApplicationState.class) {
                if (instance == null) {
                    instance = new ApplicationState();
                }
            }
        }

        return instance;
    }

    public void updateForegroundState(Context context) {
        // With a null context, the previous inForeground value is kept and only the background
        // branch below may run.
        if (context != null) {
            ActivityManager.RunningAppProcessInfo myProcess;

            // Get this process
            int applicationPid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> aplist = activityManager.getRunningAppProcesses();
            myProcess = findProcessInfo(aplist, applicationPid);

            if (myProcess != null) {
                // Only IMPORTANCE_FOREGROUND counts as foreground; visible or service importance
                // is treated as background.
                inForeground = (myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
            } else {
                inForeground = false;
            }
        }

        // If we were in the background, store the current time
        if (!inForeground) {
            lastBackgroundTime = System.currentTimeMillis() / 1000L;

            // If chromecasting, stop the cast
            ChromecastHolder.getInstance(context).stopCasting();
        }
    }

    /**
     * Linear search by pid; returns null when the list is null or no entry matches, which the
     * caller treats as background.
     */
    private ActivityManager.RunningAppProcessInfo findProcessInfo(List<ActivityManager.RunningAppProcessInfo> aplist, int pid) {
        ActivityManager.RunningAppProcessInfo processInfo = null;
        boolean found = false;
        Iterator<ActivityManager.RunningAppProcessInfo> it;

        if (aplist != null) {
            it = aplist.iterator();
            while (it.hasNext() && !found) {
                processInfo = it.next();
                if (processInfo.pid == pid) {
                    found = true;
                } else {
                    processInfo = null;
                }
            }
        }

        return processInfo;
    }

    public boolean isInForeground() {
        return inForeground;
    }

    /*
    Check time in the background (if app not in foreground). If idle for more than 10 minutes, return
    that we've been idle too long.
     */
    public boolean isIdleTooLong() {
        boolean idleTooLong = false;

        long now = System.currentTimeMillis() / 1000L;

        // Example: backgrounded at 1000 s and checked at 1601 s gives 601 > 600, so idle; checked
        // at 1600 s, it is not.
        if (lastBackgroundTime > 0 && now - lastBackgroundTime > 600L) { // 10 minutes => 600 seconds
            idleTooLong = true;
        }

        return idleTooLong;
    }
}
