/*
 * Callbacks that report whether requested permissions were granted, or which ones were denied.
 */
package fr.velnerel.permission;

import java.util.ArrayList;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
