/*
 * Reads and writes the app's settings as key/value pairs in one private SharedPreferences file
 * named "SettingsActivity", which each method opens afresh through the given Context. Apart from
 * getPreferences, every method guards against a null Context: getters then return a fixed default
 * and setters do nothing. Writes go through apply(), so the in-memory values change at once and
 * the disk write happens in the background. isStale builds on the long accessors to compare a
 * stored time against the current time in seconds.
 */
package com.renmetor.flux.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renmetor.flux.rest.security.CFCipher;

/**
 * Utility class to read/write shared preferences
 * 
 */
public class PreferencesUtils {

	private static final String logTag = PreferencesUtils.class.getSimpleName();

    /** Save the section stored for the given id */
    public static void saveSection(Context ct, String id, String section) {
        // A null id or section is ignored rather than stored, so any earlier value for that id
        // stays in place.
        if (ct == null || id == null || section == null) {
            return;
        }

        SharedPreferences prefs = ct.getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Section keys are "SECTION_" plus the id, so id "42" lands under "SECTION_42" and can't
        // collide with the fixed keys used further down in the same file.
        editor.putString("SECTION_" + id, section);
        // apply() updates the in-memory map immediately and writes to disk asynchronously, so a
        // loadSection right after this call already sees the new value.
        editor.apply();
    }

    /** Load the section stored for the given id */
    public static String loadSection(Context ct, String id) {
        if (ct == null || id == null) {
            // The empty string, not null, stands for "nothing stored", so callers can't tell a
            // missing section from one saved as empty.
            return "";
        }

        SharedPreferences prefs = ct.getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        return prefs.getString("SECTION_" + id, "");
    }

    /** Get an int parameter from shared preferences */
    public static int getIntPref(Context ct, String name, int defaultValue) {
        if (ct == null) {
            return defaultValue;
        }

        SharedPreferences prefs = ct.getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        // name is used as the key exactly as given, with no prefix; if that key holds a value of
        // another type, SharedPreferences throws ClassCastException.
        return prefs.getInt(name, defaultValue);
    }

    /** Save an int parameter to shared preferences */
    public static void saveIntPref(Context ct, String name, int value) {
        if (ct == null) {
            return;
        }

        SharedPreferences prefs = ct.getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(name, value);
        editor.apply();
    }

    /** Get an long parameter from shared preferences */
    public static long getLongPref(Context ct, String name, long defaultValue) {
        if (ct == null) {
            return defaultValue;
        }

        SharedPreferences prefs = ct.getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        return prefs.getLong(name, defaultValue);
    }

    /** Save an long parameter to shared preferences */
    public static void saveLongPref(Context ct, String name, long value) {
        if (ct == null) {
            return;
        }

        SharedPreferences prefs = ct.getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(name, value);
        editor.apply();
    }

    /**
     * Return true if the last refresh is older than 10 minutes
     *
     * @param ct
     * @param key
     * @return
     */
    public static boolean isStale(Context ct, String key) {
        // A missing key or a null Context yields 0, which the test below treats as stale.
        long lastRefreshTime = getLongPref(ct, key, 0L);

        // Seconds, not milliseconds, so the stored value must also be in seconds for the
        // difference to mean anything.
        long now = System.currentTimeMillis() / 1000L;
        long delta = now - lastRefreshTime;

        // Stale when nothing was ever stored (0) or more than 600 seconds have passed: stored 1000
        // and now 1601 give delta 601, stale; now 1600 gives exactly 600, not stale. A negative
        // stored value is never stale.
        return (lastRefreshTime == 0 || lastRefreshTime > 0 && delta > (1 * 10 * 60));
    }

    public static void setShowPopupEval(Context ct, boolean show) {
        if (ct == null) {
            return;
        }

        SharedPreferences prefs = ct.getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("show_popup_eval", show);
        editor.apply();
    }

    public static boolean isShowPopupEval(Context ct) {
        if (ct == null) {
            // Reports true until false has been saved, and also when there is no Context.
            return true;
        }

        SharedPreferences prefs = ct.getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);

        final boolean result = prefs.getBoolean("show_popup_eval", true);

        return result;
    }

    /**
     * Email, pseudo, prenom and nom each use one fixed key and fall back to "" when unset or
     * without a Context.
     */
    public static String getEmail(Context ct) {
        if (ct == null) {
            return "";
        }

        SharedPreferences prefs = ct.getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);

        final String result = prefs.getString("email", "");

        return result;
    }
    public static String getPseudo(Context ct) {
        if (ct == null) {
            return "";
        }

        SharedPreferences prefs = ct.getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);

        final String result = prefs.getString("pseudo", "");

        return result;
    }

    /**
     * The value comes before the Context here, and setPseudo, setPrenom and setNom use the same
     * order, unlike the other setters.
     */
    public static void setEmail(String email, Context ct) {
        if (ct == null) {
            return;
        }

        SharedPreferences prefs = ct.getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("email", email);
        editor.apply();
    }

    public static void setPseudo(String pseudo, Context ct) {
        if (ct == null) {
            return;
        }

        SharedPreferences prefs = ct.getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pseudo", pseudo);
        editor.apply();
    }


    public static String getPrenom(Context ct) {
        if (ct == null) {
            return "";
        }

        SharedPreferences prefs = ct.getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);

        final String result = prefs.getString("prenom", "");

        return result;
    }

    public static void setPrenom(String prenom, Context ct) {
        if (ct == null) {
            return;
        }

        SharedPreferences prefs = ct.getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("prenom", prenom);
        editor.apply();
    }

    public static String getNom(Context ct) {
        if (ct == null) {
            return "";
        }

        SharedPreferences prefs = ct.getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);

        final String result = prefs.getString("nom", "");

        return result;
    }

    public static void setNom(String nom, Context ct) {
        if (ct == null) {
            return;
        }

        SharedPreferences prefs = ct.getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("nom", nom);
        editor.apply();
    }

    public static boolean isFirstLaunch(Context ct) {
        if (ct == null) {
            return true;
        }

        SharedPreferences prefs = ct.getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);

        // No method in this class writes "is_first_launch", so this reads true until that key is
        // written elsewhere.
        return prefs.getBoolean("is_first_launch", true);
    }

    public static boolean isShowConfigurePushs(Context ct) {
        if (ct == null) {
            return false;
        }

        SharedPreferences prefs = ct.getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);

        // Unlike the popup flag, this one defaults to false when unset or without a Context.
        return prefs.getBoolean("is_show_configure_pushs", false);
    }

    public static void setShowConfigurePushs(Context ct, boolean show) {
        if (ct == null) {
            return;
        }

        SharedPreferences prefs = ct.getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_show_configure_pushs", show);
        editor.apply();
    }

    public static void setTus(Context ct, String tus) {
        if (ct == null) {
            return;
        }

        SharedPreferences prefs = ct.getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = prefs.edit();
        // Stored under "tus"; this class has no getter for that key.
        editor.putString("tus", tus);
        editor.apply();
    }

    public static SharedPreferences getPreferences(Context ct) {
        // There is no null check here, so a null ct throws NullPointerException. The returned
        // object is the same file the other methods use, so edits made through it are visible to
        // them.
        SharedPreferences prefs = ct.getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        return prefs;
    }

	public static void setTextViewWebSize(Context ct, int textviewsize) {
		if (ct == null) {
			return;
		}

		SharedPreferences prefs = ct.getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);

		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("textview_websize", textviewsize);
		editor.apply();
	}

	public static int getTextViewWebSize(Context ct) {
		if (ct == null) {
			return -1;
		}

		SharedPreferences prefs = ct.getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);

		// -1 marks "no size saved" and is also returned for a null Context, so callers must handle
		// it before using it as a size.
		return prefs.getInt("textview_websize", -1);
	}

	public static void setRealDate(Context context, long serverDate) {
		if (context == null) {
			return;
		}

		SharedPreferences prefs = context.getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);

		final SharedPreferences.Editor editor = prefs.edit();
		// The date is stored as the string CFCipher.encrypt returns for its decimal text, not as a
		// long, so getLongPref can't read this key.
		editor.putString("real_date", CFCipher.encrypt(Long.toString(serverDate)));
		editor.apply();
	}

    /**
     * Is must reload communes?
     * @param c
     * @return
     */
    public static boolean isMustReloadCommunes(Context c) {
        if (c != null) {
            SharedPreferences prefs = c.getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
            // Defaults to true both when unset and without a Context, so this reports true until
            // setMustReloadCommunes(c, false) has been stored.
            return prefs.getBoolean("is_must_reload_communes", true);
        }

        return true;
    }

    /**
     * Specify if must reload communes
     * @param c
     * @param value
     */
    public static void setMustReloadCommunes(Context c, boolean value) {
        if (c != null) {
            SharedPreferences prefs = c.getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("is_must_reload_communes", value);
            editor.apply();
        }
    }
}
