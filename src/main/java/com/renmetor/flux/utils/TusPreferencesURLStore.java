/*
 * Maps each upload fingerprint to a preference string under a fixed prefix. set and remove write
 * synchronously with commit, and get turns the stored string back into a URL.
 */
package com.renmetor.flux.utils;

import android.content.SharedPreferences;

import java.net.MalformedURLException;
import java.net.URL;

import io.tus.java.client.TusURLStore;

/**
 * Keeps the tus upload URLs by fingerprint in the shared preferences, so that an upload can resume
 * after the app restarts.
 */
public class TusPreferencesURLStore implements TusURLStore {

    /**
     * The prefix keeps these keys apart from other entries in the same preferences file.
     */
    private static final String KEY_PREFIX = "tus_url_";

    private final SharedPreferences preferences;

    public TusPreferencesURLStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void set(String fingerprint, URL url) {
        preferences.edit().putString(KEY_PREFIX + fingerprint, url.toString()).commit();
    }

    @Override
    public URL get(String fingerprint) {
        String url = preferences.getString(KEY_PREFIX + fingerprint, null);
        if (url == null) {
            return null;
        }
        // A stored string that no longer parses returns null, just as a missing key does.
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    @Override
    public void remove(String fingerprint) {
        preferences.edit().remove(KEY_PREFIX + fingerprint).commit();
    }
}
