package com.renmetor.flux.utils;

/**
 * Utility class to read/write shared preferences
 * 
 */
public class PreferencesUtilsSA extends PreferencesUtils {
}
