/*
 * Process-wide log switches that OKPPSLib rewrites from its log level.
 */
package fr.velnerel.pps.lib;

/**
 * Config des logs
 */
class ConfigApp {

    public static boolean debugEnabled = true;
    public static boolean verboseEnabled = true;
    public static boolean infoEnabled = true;
    public static boolean errorEnabled = true;
}
