/*
 * Builds server URLs from string resources. Each base is made to end in one slash and one leading
 * slash is dropped from the appended path, so the join neither doubles nor omits the separator.
 */
package com.renmetor.flux.utils;

import android.content.res.Resources;
import android.net.Uri;

import com.renmetor.sportsauvergne.R;

/**
 * Addresses of the servers the app talks to, read from the string resources.
 */
public class URLHelper {

    /** Base URL of the REST API, ending with "/". */
    public static String getBaseUrl(Resources resources) {
        return withSlash(resources.getString(R.string.url_api));
    }

    /** Base URL of the backup REST API, ending with "/". */
    public static String getBackupBaseUrl(Resources resources) {
        return withSlash(resources.getString(R.string.url_api_backup));
    }

    /** Absolute URL where tus uploads are created. */
    public static String getTusUploadUrl(Resources resources) {
        return resources.getString(R.string.url_tus_upload);
    }

    /** The API host followed by the given path, e.g. "photoSRC/". */
    public static String getUrl(Resources resources, String path) {
        // Example: a base ending in "api" and the path "/photoSRC/" join as "api/photoSRC/"; only
        // one leading slash is dropped, so "//x" keeps one.
        return getBaseUrl(resources) + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** A web page of the site: an absolute URL is kept, a page name is put under the web pages URL. */
    public static String buildUrl(Resources resources, String pathOrUrl) {
        // Any scheme, not just http, marks the string as absolute, so "mailto:..." comes back
        // unchanged.
        if (Uri.parse(pathOrUrl).getScheme() != null) {
            return pathOrUrl;
        }
        return withSlash(resources.getString(R.string.url_prod)) + (pathOrUrl.startsWith("/") ? pathOrUrl.substring(1) : pathOrUrl);
    }

    /** True for links an outside app must open (web pages, mail, phone, store). */
    public static boolean isExternalLink(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null) {
            return false;
        }
        // Lowercasing makes "HTTP" match too, and a string without a scheme, such as a relative
        // path, is never external.
        scheme = scheme.toLowerCase();
        return scheme.equals("http") || scheme.equals("https") || scheme.equals("mailto")
                || scheme.equals("tel") || scheme.equals("market");
    }

    /**
     * Adds a slash only when it is missing, so a base that already ends in one is kept as it is.
     */
    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
