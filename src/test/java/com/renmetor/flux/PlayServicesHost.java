/*
 * Fakes two installed packages and a bindable service. It copies a certificate out of the Play
 * services client library by reflection, installs both packages with it, and registers a Binder
 * that the advertising id client reaches by binding.
 */
package com.renmetor.flux;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Parcel;

import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part, for tests of jobs that need Google Play services: Play services and the Play
 * Store installed (signed with the certificate the served 8.4.0 library accepts), and the
 * advertising id service answering the given id.
 */
public final class PlayServicesHost {

    private PlayServicesHost() {
    }

    public static void install(final String advertisingId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field certs = Class.forName("com.google.android.gms.common.zzd$zzd").getDeclaredField("zzafK");
        certs.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zzd$zza").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        // Takes the first certificate of the static array and its raw bytes; the private class and
        // member names must exist in the library on the classpath or this throws.
        byte[] cert = (byte[]) bytes.invoke(((Object[]) certs.get(null))[0]);
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // Uses the library's own version code, so the availability check does not find the
            // installed package too old.
            info.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[]{new Signature(cert)};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // IAdvertisingIdService: 1 getId, 2 isLimitAdTrackingEnabled (never limited here).
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Rejects a transaction written for another interface, as a generated stub would.
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The reply starts with the no-exception marker that the client reads before the
                // result.
                reply.writeNoException();
                if (code == 1) {
                    reply.writeString(advertisingId);
                } else {
                    // Any other code, including 2, writes 0, which is read back as false.
                    reply.writeInt(0);
                }
                return true;
            }
        };
        Intent bind = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        // Binding with this action and package now returns the Binder above as the service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), service);
    }
}
