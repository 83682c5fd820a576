/*
 * Writes Android log lines under one tag at five levels. Each line is prefixed with the calling
 * file name (without ".java") and the calling method, for example "[LoginActivity::onCreate]msg"
 * for a call from LoginActivity.java.
 */
package fr.velnerel.permission.util;

import android.util.Log;

public class Dlog {

    static final String TAG = "PermissionLog";

    public static void e(String msg) {
        Log.e(TAG, buildLogMsg(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, buildLogMsg(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, buildLogMsg(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, buildLogMsg(msg));
    }

    public static void v(String msg) {
        Log.v(TAG, buildLogMsg(msg));
    }

    /**
     * The fixed index matches the stack depth of a call made through the five level methods; a
     * different call depth would pick another frame.
     */
    public static String buildLogMsg(String msg) {
        StackTraceElement[] stackTraceElement = Thread.currentThread().getStackTrace();
        // Frame of the code that called one of the log methods
        StackTraceElement element = stackTraceElement[4];

        StringBuilder sb = new StringBuilder();
        sb.append("[");

        // A stack frame may have no file name; the prefix then starts with "::", as in
        // "[::run]msg".
        if (element.getFileName() != null) {
            sb.append(element.getFileName().replace(".java", ""));
        }

        sb.append("::");
        sb.append(element.getMethodName());
        sb.append("]");
        // No space separates the bracketed prefix from the message.
        sb.append(msg);
        return sb.toString();
    }

}
