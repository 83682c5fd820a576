/*
 * Stores a set as an indexed list rather than a string set: a size key plus one string key per
 * element, written by the save helpers and read back by the load helpers. Groups use the
 * "groupsset_" keys and recent push ids use the "pushsset_" keys. Every write uses commit(), which
 * saves synchronously on the calling thread. Only addPushReceived is synchronized, so that its
 * load, trim and save cannot interleave with another call to it.
 */
package fr.velnerel.pps.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Static store for the client id, private key, registered groups and recent push ids. It writes to
 * the private "fr.velnerel.pps.config" preferences file.
 */
public final class OKPPSRegistrar {

    private static final String TAG = OKPPSRegistrar.class.getSimpleName();

    static void setClientId(Context context, String clientId) {
        final SharedPreferences prefs = getPreferences(context);
        if (ConfigApp.verboseEnabled) {
            Log.v(TAG, "setClientId " + clientId);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("id", clientId);
        // commit() blocks until the write finishes; its boolean result is ignored here.
        editor.commit();
    }

    static String getClientId(Context context) {
        final SharedPreferences prefs = getPreferences(context);
        String clientId = prefs.getString("id", null);
        if (ConfigApp.verboseEnabled) {
            Log.v(TAG, "getClientId " + clientId);
        }
        return clientId;
    }

    static void setPrivateKey(Context context, BigInteger privatekey) {
        // The key is stored as its base-10 string; a null key throws here, before anything is
        // written.
        storePrivateKey(context, privatekey.toString());
    }

    static void storePrivateKey(Context context, String privatekey) {
        final SharedPreferences prefs = getPreferences(context);
        if (ConfigApp.verboseEnabled) {
            // Only the call is logged, never the key value.
            Log.v(TAG, "setPrivateKey");
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("privatekey", privatekey);
        editor.commit();
    }

    static String getPrivateKey(Context context) {
        final SharedPreferences prefs = getPreferences(context);
        String privateKey = prefs.getString("privatekey", null);
        if (ConfigApp.verboseEnabled) {
            Log.v(TAG, "getPrivateKey");
        }
        return privateKey;
    }

    static void setRegisteredOnServer(Context context, boolean flag) {
        final SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("property_registered_on_server", flag);
        editor.commit();
    }

    static void clearGroupsRegistered(Context context) {

        if (ConfigApp.verboseEnabled) {
            Log.v(TAG, "clearGroupsRegistered ");
        }
        // Saving null writes a size of 0, and old element keys are then ignored because loading
        // stops at the stored size.
        saveGroupsSet(context, null);

    }

    static void addGroupRegistered(Context context, Set<String> groups) {
        // Null or empty input changes nothing.
        if (groups != null && groups.size() > 0) {
            if (ConfigApp.verboseEnabled) {
                Log.v(TAG, "addGroupRegistered " + groups);
            }
            Set<String> storedGroups = loadGroupsSet(context);
            // loadGroupsSet always returns a set, so the new groups are merged into the stored
            // ones. For example, stored {a,b} plus {b,c} saves {a,b,c}, and the caller's set is
            // not modified.
            if (storedGroups != null) {
                storedGroups.addAll(groups);
                groups = storedGroups;
            }
            saveGroupsSet(context, groups);
        }
    }

    static boolean removeGroupRegistered(Context context, Set<String> groups) {
        final SharedPreferences prefs = getPreferences(context);
        if (ConfigApp.verboseEnabled) {
            Log.v(TAG, "removeGroupRegistered " + groups);
        }
        boolean remove = false;
        Set<String> storedGroups = loadGroupsSet(context);
        if (storedGroups != null) {

            // removeAll returns true if at least one stored group was removed, and a null argument
            // throws. For example, stored {a,b} minus {b,x} saves {a} and returns true.
            remove = storedGroups.removeAll(groups);
            SharedPreferences.Editor editor = prefs.edit();
            saveGroupsSet(context, storedGroups);
            editor.commit();

        }

        return remove;
    }

    public static Set<String> getGroupRegistered(Context context) {
        if (ConfigApp.verboseEnabled) {
            Log.v(TAG, "getGroupRegistered");
        }
        // Each call builds a new set, so changes to it are not saved unless written back through
        // this class.
        return loadGroupsSet(context);
    }

    private static SharedPreferences getPreferences(Context context) {
        // PPSLocationService reads its server URL and app id from this same file.
        return context.getSharedPreferences("fr.velnerel.pps.config", Context.MODE_PRIVATE);
    }

    private static boolean saveGroupsSet(Context context, Set<String> set) {
        final SharedPreferences prefs = getPreferences(context);
        String[] array;
        if (set == null || set.size() == 0) {
            array = new HashSet<String>().toArray(new String[0]);
        } else {
            array = set.toArray(new String[0]);
        }

        if (ConfigApp.verboseEnabled) {
            Log.v(TAG, "saveGroupsSet array=" + Arrays.toString(array));
        }
        SharedPreferences.Editor editor = prefs.edit();
        // Keys for elements past the new size remain from an earlier, larger save but are never
        // read. For example, saving 3 groups and then 1 leaves "groupsset_1" and "groupsset_2"
        // behind with a size of 1.
        editor.putInt("groupsset_size", array.length);
        for (int i = 0; i < array.length; i++) {
            editor.putString("groupsset_" + i, array[i]);
        }
        return editor.commit();
    }

    private static Set<String> loadGroupsSet(Context context) {
        Set<String> groups = new HashSet<String>();
        final SharedPreferences prefs = getPreferences(context);
        // A size of -1 means nothing was ever saved, and the method returns an empty set. A
        // missing element key adds null to the set.
        int size = prefs.getInt("groupsset_size", -1);

        if (size != -1) {
            for (int i = 0; i < size; i++) {
                groups.add(prefs.getString("groupsset_" + i, null));
            }
        }
        return groups;
    }

    private static boolean savePushsSet(Context context, Set<String> set) {
        final SharedPreferences prefs = getPreferences(context);
        String[] array;

        if (set == null || set.size() == 0) {
            array = new HashSet<String>().toArray(new String[0]);
        } else {
            array = set.toArray(new String[0]);
        }

        if (ConfigApp.verboseEnabled) {
            Log.v(TAG, "savePushsSet array=" + Arrays.toString(array));
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("pushsset_size", array.length);
        for (int i = 0; i < array.length; i++) {
            editor.putString("pushsset_" + i, array[i]);
        }
        return editor.commit();
    }

    private static Set<String> loadPushsSet(Context context) {
        // A LinkedHashSet keeps the saved order, oldest first, which addPushReceived relies on to
        // drop the oldest ids.
        Set<String> pushIds = new LinkedHashSet<String>();
        final SharedPreferences prefs = getPreferences(context);
        int size = prefs.getInt("pushsset_size", -1);

        if (size != -1) {
            for (int i = 0; i < size; i++) {
                pushIds.add(prefs.getString("pushsset_" + i, null));
            }
        }
        return pushIds;
    }

    synchronized static void addPushReceived(Context context, String pushid) {

        if (ConfigApp.verboseEnabled) {
            Log.v(TAG, "addPushReceived " + pushid);
        }
        Set<String> pushIds = loadPushsSet(context);

        // keep only the most recent pushes
        while (pushIds.size() > 4 && pushIds.iterator().hasNext()) {
            pushIds.remove(pushIds.iterator().next());
        }
        pushIds.add(pushid);
        savePushsSet(context, pushIds);

    }

    static Set<String> getPushsReceived(Context context) {
        if (ConfigApp.verboseEnabled) {
            Log.v(TAG, "getPushsReceived");
        }
        // Returns the stored ids oldest first, at most five after any addPushReceived call.
        return loadPushsSet(context);
    }

}
