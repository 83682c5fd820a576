/*
 * Static test helpers shared across tests. Services are kept per class in a static map, so
 * repeated starts reuse one instance as on a device. until is the core loop, alternating started
 * services, a short main-looper idle and a condition check, and await wraps it with more looper
 * time per round. next, find and webShows follow navigation and inspect web views, and newProcess
 * resets app singletons.
 */
package com.renmetor.flux;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part under Robolectric: started services get their recorded intents, the main
 * looper runs, and an activity's started activity is created, until a condition holds.
 */
public final class Host {

    /**
     * Lives across tests; runStartedServices replaces an entry whose service belongs to an older
     * application.
     */
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Grows with every command, so each startCommand gets a new id, as the system gives.
     */
    private static int startId;

    private Host() {
    }

    /**
     * Starts the app's process-wide singletons afresh, as a new process would: the event bus (whose
     * main-thread poster would otherwise wait on a message the previous test's looper dropped) and
     * the query factory (whose pending queries are never cleared once the bus lost it).
     */
    public static void newProcess() throws ReflectiveOperationException {
        java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Passing null as the target writes the static field, and the field names must match the
        // private fields or the call throws.
        bus.set(null, null);
        java.lang.reflect.Field queries = com.renmetor.flux.rest.QueryFactory.class.getDeclaredField("instance");
        queries.setAccessible(true);
        queries.set(null, null);
    }

    /** Hands each recorded startService intent to its service, created once as Android would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        Intent intent;
        while ((intent = shadow.getNextStartedService()) != null) {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
            if (name == null) {
                // an implicit intent goes to the service whose filter matches it, as Android resolves it
                android.content.pm.ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                if (info == null) {
                    // An intent that no service matches is dropped rather than failing the test.
                    continue;
                }
                name = info.serviceInfo.name;
            }
            try {
                Class<? extends Service> c = (Class<? extends Service>) Class.forName(name);
                ServiceController<? extends Service> controller = services.get(c);
                // A controller from an earlier test's application is stale, so a new service is
                // built and created once for this application.
                if (controller == null || controller.get().getApplication() != app) {
                    controller = Robolectric.buildService(c, intent).create();
                    services.put(c, controller);
                }
                // Each intent becomes one onStartCommand with flags 0, like a repeated
                // startService on a service already created.
                controller.withIntent(intent).startCommand(0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs services and the main looper, its clock moving on with real time so delayed messages
     * run, until done holds or timeoutMs passes; returns done.
     */
    public static boolean until(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            runStartedServices();
            // Advancing 20 ms per round lets posted delayed work run as wall time passes.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) {
                return true;
            }
            // The time check comes after done, so a condition met in the last round still returns
            // true.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and gives the condition's current value.
                return done.getAsBoolean();
            }
        }
    }

    /** until, with the main looper's clock moved on 100 ms more per round, for 20 s. */
    public static boolean await(BooleanSupplier done) {
        return await(done, 20000);
    }

    /** until, with the main looper's clock moved on 100 ms more per round. */
    public static boolean await(final BooleanSupplier done, long timeoutMs) {
        return until(() -> {
            // Each round then moves the looper clock 120 ms in total, so delays of a few seconds
            // pass in tens of rounds.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        }, timeoutMs);
    }

    /** Creates and shows the activity that from started last, or null when it started none. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // An implicit start intent has no component and is also answered with null.
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start and resume with the captured intent, so the activity is
            // visible to the test.
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the first web view under root was given a page that contains text. */
    public static boolean webShows(View root, String text) {
        android.webkit.WebView web = find(root, android.webkit.WebView.class);
        // Only content passed through loadDataWithBaseURL is seen, so a page loaded with loadUrl
        // never matches.
        return web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null
                && shadowOf(web).getLastLoadDataWithBaseURL().data.contains(text);
    }

    /** The first view of the given type in the tree under v, or null. */
    public static <T extends View> T find(View v, Class<T> type) {
        // Depth first, with children in index order, and v itself is checked before its children.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
