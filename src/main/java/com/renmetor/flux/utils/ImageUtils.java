/*
 * Rewrites image names that contain a fixed marker into a resized image URL on the photo server
 * and returns other names unchanged; maxWidth and maxHeight are public defaults for callers.
 */
package com.renmetor.flux.utils;

import android.content.Context;

public class ImageUtils {

    public static int maxWidth    = 1920;
    public static int maxHeight	  = 1080;

    public static String buildResizedImageUrl(int width, int height, String imageName, Context context) {

        String baseUrl = URLHelper.getUrl( context.getResources(), "photoSRC/");
        String completeUrl = imageName;
        if (imageName.contains("VVZTJ19dUQ--")) {
            String[] splitted = imageName.split("/");
            if (splitted.length > 0) {
                // Only the last path segment is kept: width 300, height 200 and a name ending in
                // "/pic.jpg" give the base URL followed by "300x200_mod-MAX/pic.jpg".
                completeUrl = baseUrl + width+"x"+height+"_mod-MAX/" + splitted[splitted.length - 1];
            }
        }
        return completeUrl;
    }
}
