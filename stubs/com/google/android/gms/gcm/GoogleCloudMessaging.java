// Stand-in for Google Play services GCM (com.google.android.gms:play-services-gcm), not on Maven
// Central: only the scope the push library asks a token for.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
