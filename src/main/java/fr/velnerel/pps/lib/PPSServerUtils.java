/*
 * Talks to the push server over form-encoded HTTP(S) POSTs: it creates a client through a
 * Diffie-Hellman exchange, registers or unregisters a push token with optional groups, and posts
 * the device location. createClientOnServer must succeed before any signed call, because it stores
 * the client id and shared secret that buildSignatureHeader and computeSignature later read back
 * through OKPPSRegistrar. Registration and location calls go through tryToPostDataToServer, which
 * retries with growing delays, while unregistration posts once. Every request ends in
 * postDataToServer, which builds the body, adds the signature header when asked, checks both the
 * HTTP status and a status header, and returns the body text or null.
 */
package fr.velnerel.pps.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

import fr.velnerel.pps.lib.OKPPSRegistrationResult.RegistrationResultType;

/**
 * Utility methods used in PPS Server calls.
 */
final class PPSServerUtils {

    private static final String tag = PPSServerUtils.class.getSimpleName();

    /**
     * Shared source of the 0 to 999 ms jitter added to the first retry delay, so that retries from
     * many calls do not all line up on the same schedule.
     */
    private static final Random random = new Random();

    /**
     * Creates the client on PPS if needed, then updates the device location.
     */
    public static boolean updateLocationIfRegistered(Context context, String serverUrl, String appId, Location location) {
        // A null client id means the create-client exchange has not yet succeeded on this device,
        // so it runs first with no listener, and the id it stored is read back afterwards.
        String clientId = OKPPSRegistrar.getClientId(context);
        boolean success = false;

        if (clientId == null) {
            // get client info from the PPS server
            success = createClientOnServer(context, serverUrl, appId, null);
            if (success) {
                clientId = OKPPSRegistrar.getClientId(context);
            }
        } else {
            // client already created
            success = true;
        }

        // The location post is signed, so it is only attempted once a client id exists; location
        // must not be null because its coordinates are read directly.
        if (success && clientId != null) {
            // update our location
            success = callPPSUpdateLocation(context, location, serverUrl);
        } else {
            success = false;
        }

        return success;
    }

    /**
     * Register this account/device pair within the server.
     *
     * @return whether the registration succeeded or not.
     */
    public static boolean registerDevice(Context context, final String regId, Set<String> groups, String serverUrl, String appId, final OKPPSListener listener) {
        if (ConfigApp.verboseEnabled) {
            Log.v(tag, "registering device (regId = " + regId + ")");
        }

        boolean successRegister = false;

        // A device with no client id creates one first; if that fails, registration is skipped and
        // successRegister stays false.
        if (OKPPSRegistrar.getClientId(context) == null) {
            boolean successCreate;

            // Call create client
            successCreate = createClientOnServer(context, serverUrl, appId, listener); // get client Info and store it in preference (ClientId, PrivateKey)
            if (successCreate) {
                // register on Platinium
                successRegister = callPPSRegister(context, regId, groups, serverUrl, appId, listener);
            }

        } else {

            // Call the register
            listener.onGroupChanged(new OKPPSRegistrationResult(OKPPSRegistrationResult.RegistrationResultType.REGISTERED_TO_GROUP, groups, "Client already created on platinium"));

            // The listener is dereferenced on this path and on the paths below, so it must not be
            // null here, unlike in createClientOnServer.
            successRegister = callPPSRegister(context, regId, groups, serverUrl, appId, listener);
        }

        // The stored registered flag always mirrors this attempt, so a failed attempt clears an
        // earlier success.
        OKPPSRegistrar.setRegisteredOnServer(context, successRegister);

        RegistrationResultType resultType = RegistrationResultType.NONE;

        // The result type depends only on null: any non-null set, even an empty one, is reported
        // as a group registration.
        if (groups == null) {
            resultType = OKPPSRegistrationResult.RegistrationResultType.REGISTERED;
        } else {
            resultType = OKPPSRegistrationResult.RegistrationResultType.REGISTERED_TO_GROUP;
        }

        if (successRegister) {
            listener.onUnregistered(new OKPPSRegistrationResult(resultType, groups));
        } else {
            listener.onRegistered(new OKPPSRegistrationResult(resultType, groups, "Unable to register to Platinium"));
        }

        return successRegister;
    }

    /**
     * Create client on platinium with the app id
     */
    private static boolean createClientOnServer(Context context, String serverUrl, String appId, OKPPSListener listener) {

        if (ConfigApp.debugEnabled) {
            Log.d(tag, "createClientOnServer");
        }

        // Create client on Platinium
        if (listener != null) {
            // The listener is null when called from updateLocationIfRegistered, so progress is
            // reported only when one is given.
            listener.onGroupChanged(new OKPPSRegistrationResult(RegistrationResultType.NONE, null, "Create client on platinium"));
        }

        BigInteger privateKey = BigInteger.valueOf(24);
        // The helper is built from generator 2, the default prime and this private value; its
        // public key is sent as A, and the server answers with its own value B.
        DHHelper dh = new DHHelper(BigInteger.valueOf(2), DHHelper.getDefaultPrime(), privateKey);

        Map<String, String> params = buildCreateClientParams(dh, appId);

        // Send HTTP POST request device's credentials.
        String content = tryToPostDataToServer(context, serverUrl, "/api/create_client.json", params, false);

        try {

            // A null content means every post attempt failed; the method then returns false
            // without touching stored state.
            if (content != null) {
                JSONObject jObject = new JSONObject(content);

                String clientId = jObject.has("id") ? jObject.getString("id") : null;
                String peerKey = jObject.has("B") ? jObject.getString("B") : null;

                if (clientId == null) {
                    throw new IllegalStateException("id null, id should not be!");
                }

                // The id is stored before B is checked, so a missing B throws into the catch
                // below, which clears the id again.
                OKPPSRegistrar.setClientId(context, clientId);

                // Got Client ID => check the peer public key
                if (peerKey == null) {
                    throw new IllegalStateException("id null, id should not be!");
                } else {

                    // Store Private Key
                    dh.setPeerPublicKey(new BigInteger(peerKey));

                    // The shared secret is stored through setPrivateKey; getPrivateKey later
                    // returns it as the signing key for computeSignature.
                    OKPPSRegistrar.setPrivateKey(context, dh.getSharedSecret());
                }

                return true;
            }
        } catch (Exception e) {
            if (ConfigApp.errorEnabled) {
                Log.e(tag, "register e=" + e.getMessage());
            }
            e.printStackTrace();

            // Any failure clears both the id and the key, so the next call restarts the exchange
            // instead of signing with half a pair.
            OKPPSRegistrar.setClientId(context, null);
            OKPPSRegistrar.storePrivateKey(context, null);
        }

        return false;
    }

    private static boolean callPPSUpdateLocation(Context context, Location location, String serverUrl) {
        boolean ret = true;

        Map<String, String> params = new HashMap<String, String>();

        if (ConfigApp.debugEnabled) {
            Log.d(tag, "CallPPSUpdateLocation with location : " + location);
        }

        // Send HTTP POST request device's credentials.
        params.put("latitude", String.valueOf(location.getLatitude()));
        // Coordinates go out as String.valueOf decimal text, for example latitude 48.85 and
        // longitude 2.35.
        params.put("longitude", String.valueOf(location.getLongitude()));

        String result = tryToPostDataToServer(context, serverUrl, "/api/update_location.json", params, true);

        // Only a null reply counts as failure; any body, even an empty one, is success.
        if (result == null) {
            ret = false;
        }

        if (ConfigApp.debugEnabled) {
            Log.d(tag, "callPPSUpdateLocation success = " + ret);
        }

        return ret;
    }

    private static boolean callPPSRegister(Context context, final String regId, Set<String> groups, String serverUrl, String appId, final OKPPSListener listener) {

        if (ConfigApp.debugEnabled) {
            Log.d(tag, "callPPSRegister groups=" + (groups == null ? "null" : Arrays.toString(groups.toArray())));
        }

        boolean ret = true;

        // Register to PPS
        listener.onGroupChanged(new OKPPSRegistrationResult(RegistrationResultType.NONE, null, "Calling Register " + (groups == null ? "" : "groups") + " on Platinium"));

        // Send HTTP POST request device's credentials.
        String content = tryToPostDataToServer(context, serverUrl, "/api/register.json", buildRegisterParams(regId, groups, appId, context), true);

        if (content != null) {
            if (ConfigApp.debugEnabled) {
                Log.d(tag, "callPPSRegister content=" + content);
            }

            // Groups are recorded locally only after the server has accepted the post.
            OKPPSRegistrar.addGroupRegistered(context, groups);
        } else {
            ret = false;
        }

        if (ConfigApp.debugEnabled) {
            Log.d(tag, "callPPSRegister success=" + ret);
        }

        return ret;
    }

    private static String tryToPostDataToServer(Context context, String serverUrl, String relativeUrl, Map<String, String> params, boolean withSignature) {
        String content = null;

        // retry backoff
        final int MAX_ATTEMPTS = 5;
        final int BACKOFF_MILLI_SECONDS = 2000;
        // Delays start at 2000 ms plus jitter and double after each failed attempt. With a start
        // of 2500 ms, five attempts sleep 2500, 5000, 10000 and 20000 ms, about 37.5 s in all.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);

        // As the server might be down, we will retry it a couple
        // times.
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {

            if (ConfigApp.debugEnabled) {
                Log.d(tag, "Attempt #" + i + " to register");
            }

            try {

                // Any returned value, null included, ends the loop at once; only a thrown
                // exception leads to another attempt.
                content = postDataToServer(context, serverUrl, relativeUrl, params, withSignature);

                if (ConfigApp.debugEnabled) {
                    Log.d(tag, "tryToPostDataToServer content=" + content);
                }

                // Done to server
                return content;

            } catch (Exception e) {
                if (ConfigApp.errorEnabled) {
                    Log.e(tag, "Failed to register on attempt " + i, e);
                }
                // No sleep follows the final attempt; the loop ends and null is returned.
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    if (ConfigApp.debugEnabled) {
                        Log.d(tag, "Sleeping for " + backoff + " ms before retry");
                    }
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Interrupted before we complete - exit.
                    if (ConfigApp.debugEnabled) {
                        Log.d(tag, "Thread interrupted: abort remaining retries!");
                    }
                    // Restores the interrupt flag that sleep cleared, so callers can still see it,
                    // and gives up with null.
                    Thread.currentThread().interrupt();
                    return null;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }

        if (ConfigApp.debugEnabled) {
            Log.d(tag, "tryToPostDataToServer end, return null");
        }

        return null;
    }

    public static boolean unregisterDevice(Context context, String regId, Set<String> groups, String serverUrl, String appId, final OKPPSListener listener) {
        if (ConfigApp.verboseEnabled) {
            Log.i(tag, "unregistering device groups=" + (groups == null ? "null" : Arrays.toString(groups.toArray())) + " regId = " + regId + ")");
        }

        String content = null;
        boolean success = true;

        RegistrationResultType resultType = RegistrationResultType.NONE;
        // The type is chosen on null alone: an empty set is reported as UNREGISTERED_TO_GROUP even
        // though it clears all groups below.
        if (groups == null) {
            resultType = RegistrationResultType.UNREGISTERED;
        } else {
            resultType = RegistrationResultType.UNREGISTERED_TO_GROUP;
        }

        try {
            // A single signed attempt with no retry; failures inside the connection come back as a
            // null content rather than an exception.
            content = postDataToServer(context, serverUrl, "/api/unregister.json", buildUnregisterParams(regId, groups, appId), true);

            if (ConfigApp.debugEnabled) {
                Log.d(tag, "unregister content = " + content);
            }

            if (content != null) {
                // A null or empty set unregisters the whole device and clears every stored group;
                // otherwise only the named groups are removed locally.
                if (groups == null || groups.size() == 0) {
                    OKPPSRegistrar.clearGroupsRegistered(context);
                    OKPPSRegistrar.setRegisteredOnServer(context, false);
                } else {
                    OKPPSRegistrar.removeGroupRegistered(context, groups);
                }

                listener.onUnregistered(new OKPPSRegistrationResult(resultType, groups));
            } else {
                success = false;
                listener.onRegistered(new OKPPSRegistrationResult(resultType, groups, "Unable to unregister from group"));
            }
        } catch (IOException e) {
            success = false;
            // The server was unavailable.
            listener.onGroupChanged(new OKPPSRegistrationResult(resultType, groups, "ServerUnregistred"));
        }

        return success;
    }

    private static Map<String, String> buildCreateClientParams(DHHelper dh, String appId) {
        Map<String, String> params = new HashMap<String, String>();

        // A is the decimal string of the helper's public key; the server's reply must carry its
        // own value as B.
        params.put("api_create_client[A]", dh.getPublicKey().toString());
        params.put("api_create_client[appUniqueID]", appId);

        return params;
    }

    private static Map<String, String> buildRegisterParams(String regId, Set<String> groups, String appId, Context context) {
        Map<String, String> params = new HashMap<String, String>();

        // Get PackageInfo
        try {
            // appversion is left out when the package lookup fails; every other field is always
            // sent.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.put("api_register_token[appversion]", packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        params.put("api_register_token[app]", appId);
        params.put("api_register_token[os]", "droid");
        // osversion is the integer API level as text, for example "30".
        params.put("api_register_token[osversion]", String.valueOf(android.os.Build.VERSION.SDK_INT));
        params.put("api_register_token[deviceModel]", getDeviceModel());
        params.put("api_register_token[lang]", Locale.getDefault().getLanguage());
        params.put("api_register_token[tkey]", regId);

        // One group goes as cle and several go as a comma-joined cles; a null or empty set sends
        // neither.
        if (groups != null && groups.size() > 0) {
            if (groups.size() > 1) {
                params.put("cles", buildGroupString(groups));
            } else {
                params.put("cle", groups.iterator().next());
            }
        }

        return params;
    }

    private static Map<String, String> buildUnregisterParams(String regId, Set<String> groups, String appId) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("api_unregister_token[app]", appId);
        params.put("api_unregister_token[tkey]", regId);

        // Uses the same group encoding as buildRegisterParams, so an unregister names groups the
        // same way the register did.
        if (groups != null && groups.size() > 0) {
            if (groups.size() > 1) {
                params.put("cles", buildGroupString(groups));
            } else {
                params.put("cle", groups.iterator().next());
            }
        }
        return params;
    }

    private static String buildGroupString(Set<String> groups) {
        String groupString = null;

        // Joins the groups in the set's iteration order, for example {a, b} gives a,b; a null or
        // empty set gives null, which callers avoid by checking size first.
        if (groups != null && groups.size() > 0) {
            StringBuilder sbuilder = new StringBuilder();

            for (Iterator<String> iter = groups.iterator(); iter.hasNext(); ) {
                String group = iter.next();
                sbuilder.append(group);
                if (iter.hasNext()) {
                    sbuilder.append(',');
                }
            }

            groupString = sbuilder.toString();
        }

        if (ConfigApp.verboseEnabled) {
            Log.v(tag, "buildGroupString groupString=" + groupString);
        }

        return groupString;
    }

    public static String postDataToServer(Context context, String serverUrl, String relativeUrl, Map<String, String> params, boolean signedRequest) throws IOException {
        URL url;
        try {
            url = new URL(serverUrl + relativeUrl);
        } catch (MalformedURLException e) {
            // A malformed URL becomes an unchecked IllegalArgumentException that is thrown before
            // the catch below and reaches the caller.
            throw new IllegalArgumentException("invalid url: " + relativeUrl);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

        // constructs the POST body using the parameters

        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            // Keys are written as given and only values are URL-encoded, for example b=x+y for the
            // value "x y"; HashMap fixes no order, so pairs may appear in any sequence.
            bodyBuilder.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }

        // This exact string is both signed and sent, so the signature matches whatever order the
        // map produced.
        String body = bodyBuilder.toString();

        if (ConfigApp.verboseEnabled) {
            Log.v(tag, "Posting '" + body + "' to " + url);
        }

        // Fixed-length streaming needs the UTF-8 byte count, which differs from body.length() for
        // non-ASCII text.
        byte[] bytes = body.getBytes("UTF-8");

        HttpURLConnection conn = null;

        String content = null;
        try {
            conn = (HttpURLConnection) url.openConnection();

            // Runs on the unconnected connection, so the socket factory is in place before any
            // handshake.
            configureSsl(conn);

            // Configure connection.
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            // Built signature header if needed
            if (signedRequest) {
                // Reads the client id and shared secret stored by createClientOnServer; the
                // signature covers relativeUrl, not the full URL.
                conn.setRequestProperty("x-ws-signature", buildSignatureHeader("POST", OKPPSRegistrar.getClientId(context), OKPPSRegistrar.getPrivateKey(context), relativeUrl, body));
            }
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();

            // handle the response
            int status = conn.getResponseCode();
            // A response counts only if the HTTP status is 200 and the status header equals 0;
            // both failures throw into the catch below.
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }

            if (!isPlatiniumStatusCodeOk(conn.getHeaderFields())) {
                // The error body is read only to include it in the exception message.
                String message = readStream(conn.getInputStream());
                throw new IOException("Platinium status code invalid (message=" + message + ")");
            }

            content = readStream(conn.getInputStream());

        } catch (Exception exc) {
            // Every failure after the body is built, including non-200 responses, ends here and
            // leaves content null, so callers see null rather than an exception.
            if (ConfigApp.errorEnabled) {
                Log.e(tag, "post exception=" + exc.getMessage());
            }
            exc.printStackTrace();
        } finally {
            // Disconnecting in finally releases the connection on both success and failure.
            if (conn != null)
                conn.disconnect();
        }

        if (ConfigApp.debugEnabled) {
            Log.d(tag, "post content=" + content);
        }

        return content;
    }

    /**
     * Checks the value of the x-platinium-status-code header.
     * <p/>
     * The expected status code is : 0
     */
    private static boolean isPlatiniumStatusCodeOk(Map<String, List<String>> headers) {
        // Stays false when the header is absent; a missing value list or an empty one throws into
        // the catch.
        boolean ok = false;

        try {
            // HTTP header names ignore case, and getHeaderFields() keeps the case the server sent.
            for (String name : headers.keySet()) if ("x-platinium-status-code".equalsIgnoreCase(name)) {
                String value = headers.get(name).get(0);

                if (ConfigApp.debugEnabled) {
                    Log.d(tag, "isPlatiniumStatusCodeOk header platinium value=" + value);
                }

                // If several header names match case-insensitively, the last one iterated decides.
                ok = value.equals("0");
            }

        } catch (Exception e) {
            if (ConfigApp.errorEnabled) {
                Log.e(tag, "isPlatiniumStatusCodeOk exception " + e);
                e.printStackTrace();
            }
        }

        return ok;
    }

    /**
     * Reads the contents of a InputStream into a String. The stream is
     * closed in this method.
     *
     * @param in InputStream to read from
     * @return The contents of the InputStream as a String, or an empty String if the stream is null.
     * @throws IOException Thrown if failed to read from the InputStream.
     */
    public static String readStream(InputStream in) throws IOException {
        String content = "";

        // A null stream yields an empty string, not null.
        if (in != null) {
            Writer writer = new StringWriter();
            char[] buffer = new char[512];
            try {
                // Decodes as UTF-8, copying at most 512 chars per read through a 2048-char
                // buffered reader.
                Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 2048);
                int count;
                while ((count = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, count);
                }
                reader.close();
            } finally {
                // The raw stream is closed even if reading throws.
                in.close();
            }

            content = writer.toString();
        }

        return content;
    }

    private static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive. Manufacturer maker and model maker Z1 give Maker Z1
        // from the model alone, while maker and Z1 are joined into Maker Z1.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }

        char first = s.charAt(0);
        // Only the first character changes: abc becomes Abc, Abc is returned unchanged, and null
        // or empty gives an empty string.
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Authorization: WS-Signature UUID="<uuid>", Signature="<signature>", Created="<timestamp>"
     */
    private static String buildSignatureHeader(String method, String clientId, String iPrivateKey, String relativeUrl, String jsonContent) {
        StringBuilder ssb = new StringBuilder();

        // The same timestamp goes into both the signature and the Created field, so the server can
        // rebuild the signed string; the result looks like WS-Signature UUID="id",
        // Signature="hex", Created="1000".
        long created = currentTimestamp();

        ssb.append("WS-Signature UUID=\"").append(clientId).append("\", ");

        ssb.append("Signature=\"").append(computeSignature(created, method, iPrivateKey, relativeUrl, jsonContent)).append("\", ");

        ssb.append("Created=\"").append(created).append("\"");

        return ssb.toString();
    }

    /**
     * Signature: SHA-1(<http_method> + "\n" url + "\n" + <json_content> +
     * "\n" + <timestamp> + "\n" + <private_key>)
     */
    public static String computeSignature(long aCreated, String aMethod, String iPrivateKey, String relativeUrl, String jsonContent) {

        StringBuilder ssb = new StringBuilder();

        // Both branches join five parts with newlines; the else branch only avoids the text null
        // when there is no body. For example, POST, /api/register.json, body a=1, time 1000 and
        // key K hash the lines POST, /api/register.json, a=1, 1000, K.
        if (jsonContent != null && jsonContent.length() > 0) {
            ssb.append(aMethod).append("\n");
            ssb.append(relativeUrl).append("\n");
            ssb.append(jsonContent).append("\n");
            ssb.append(String.valueOf(aCreated)).append("\n");
            ssb.append(iPrivateKey);
        } else {
            ssb.append(aMethod).append("\n");
            ssb.append(relativeUrl).append("\n");
            ssb.append("\n");
            ssb.append(String.valueOf(aCreated)).append("\n");
            ssb.append(iPrivateKey);
        }

        return sha1(ssb.toString());
    }

    /**
     * Milliseconds since the epoch, taken from Date.getTime.
     */
    protected static long currentTimestamp() {
        Date date = new Date();
        return date.getTime();
    }

    private static String toHex(byte[] buf) {
        StringBuilder result = new StringBuilder();

        // Writes two characters per byte, so a 20-byte SHA-1 digest becomes 40 characters; the
        // inner loop emits the high nibble first, then reloads j with the low nibble for the
        // second pass.
        int lim = buf.length;
        for (int i = 0; i < lim; i++) {
            // high nibble first, then low nibble
            int j = (buf[i] >>> 4) & 0x0F;
            for (int half = 0; half < 2; half++) {
                result.append((char) (j + ((j <= 9) ? 48 : 87)));
                j = buf[i] & 0x0F;
            }
        }

        return result.toString();
    }

    public static String sha1(String s) {

        String digest = null;

        if (ConfigApp.verboseEnabled) {
            Log.v(tag, "SHA1 string to sign= " + s);
        }

        try {
            // Returns null when the digest cannot be computed, logging the error instead of
            // throwing.
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(s.getBytes("UTF-8"), 0, s.length());
            byte[] sha1hash = sha1.digest();
            digest = toHex(sha1hash);

        } catch (Exception se) {
            if (ConfigApp.errorEnabled) {
                Log.e(tag, "SHA1 error " + se);
                se.printStackTrace();
            }
        }

        return digest;
    }

    /**
     * Uses the platform's certificate and host name verification on HTTPS connections.
     */
    public static void configureSsl(HttpURLConnection conn)
            throws KeyManagementException, NoSuchAlgorithmException,
            KeyStoreException {
        // Plain HTTP connections are left untouched; HTTPS ones get the shared socket factory and
        // the platform default hostname verifier.
        if (conn instanceof HttpsURLConnection) {
            HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
            httpsConn.setSSLSocketFactory(getSslSocketFactory(httpsConn));
            httpsConn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        }
    }

    /**
     * Built lazily once and then reused by all HTTPS connections; the synchronized getter guards
     * its creation.
     */
    private static SSLSocketFactory sslSocketFactory;

    static synchronized SSLSocketFactory getSslSocketFactory(HttpsURLConnection c) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        if (sslSocketFactory == null) {

            SSLContext context = SSLContext.getInstance("TLS");
            // Passing null for key managers, trust managers and random source makes SSLContext use
            // the installed defaults.
            context.init(null, null, null);
            sslSocketFactory = context.getSocketFactory();
        }

        return sslSocketFactory;
    }
}
