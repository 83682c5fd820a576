/*
 * Loads OpenSans and Roboto typefaces from the app's assets and keeps each one in a static map
 * keyed by asset path. Each font is created at most once per process, and all callers share the
 * same Typeface instance. The public getters differ only in the path they pass to loadTypeface.
 */
package com.renmetor.flux.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Used to load and cache all TextView fonts
 * 
 * 
 */
public class TextViewFontsUtils {

	// Typeface cached
	private final static HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

	// Private methods (unique load)
	private static Typeface loadTypeface(Context context, String fontPath) {
		// Locking the map makes the check and the insert one step, so two threads can't both
		// create the same font.
		synchronized (typefaceCache) {
			if (!typefaceCache.containsKey(fontPath)) {
				try {
					Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
					typefaceCache.put(fontPath, typeface);
				} catch (Exception e) {
					// A failed load returns null and caches nothing, so the next call tries the
					// asset again.
					return null;
				}
			}
			return typefaceCache.get(fontPath);
		}
	}

	public static Typeface getOpenSansBold(Context context) {
		return loadTypeface(context, "fonts/OpenSans-Bold.ttf");
	}

	public static Typeface getOpenSansSemibold(Context context) {
		return loadTypeface(context, "fonts/OpenSans-Semibold.ttf");
	}
	
	public static Typeface getOpenSansItalic(Context context) {
		return loadTypeface(context, "fonts/OpenSans-Italic.ttf");
	}
	
	public static Typeface getOpenSansRegular(Context context) {
		return loadTypeface(context, "fonts/OpenSans-Regular.ttf");
	}
	
	public static Typeface getOpenSansSemiboldItalic(Context context) {
		return loadTypeface(context, "fonts/OpenSans-SemiboldItalic.ttf");
	}
	
	public static Typeface getRobotoBold(Context context) {
		return loadTypeface(context, "fonts/Roboto-Bold.ttf");
	}

	public static Typeface getRobotoMedium(Context context) {
		return loadTypeface(context, "fonts/Roboto-Medium.ttf");
	}

	public static Typeface getRobotoMediumItalic(Context context) {
		return loadTypeface(context, "fonts/Roboto-MediumItalic.ttf");
	}
	
	public static Typeface getRobotoLightItalic(Context context) {
		return loadTypeface(context, "fonts/Roboto-LightItalic.ttf");
	}
	
}
