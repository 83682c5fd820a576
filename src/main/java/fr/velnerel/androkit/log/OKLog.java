package fr.velnerel.androkit.log;

/**
 * Log switches of the kit's widgets.
 */
public class OKLog {

    /** Debug traces of the kit's widgets; off unless the app turns them on. */
    public static boolean debugEnabled = false;
}
