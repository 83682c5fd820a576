/*
 * The builder-style setters fill in the listener, the permissions and the optional messages, and
 * check is then the entry point. check computes the missing permissions and either reports at once
 * or, after an optional rationale, adds a headless RequestFragment that asks the system. The
 * fragment's result calls onRequestResult on the owning instance, which re-reads the missing set
 * instead of using the grant array and ends by calling the listener.
 */
package fr.velnerel.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;

import fr.velnerel.permission.util.Dlog;
import fr.velnerel.permission.util.ObjectUtils;
import lib.pps.velnerel.fr.platiniumpushlib.R;

/**
 * Checks runtime permissions and reports the outcome to a {@link PermissionListener}. Permissions
 * not held yet are asked for when the context is a FragmentActivity (after the rationale message,
 * if one is set); a refusal shows the denied message with a way to the app settings. From any
 * other context the missing permissions are reported as denied.
 */
public class TedPermission {

    private final Context context;
    private PermissionListener listener;
    private String[] permissions;
    /**
     * Zero, the default, means no rationale dialog; any other value is a string resource shown
     * before asking.
     */
    private int rationaleMessage;
    private String rationaleConfirmText;
    /**
     * Zero means a refusal is reported straight away, without the settings dialog.
     */
    private int deniedMessage;

    public TedPermission(Context context) {
        this.context = context;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public TedPermission setRationaleMessage(int stringRes) {
        this.rationaleMessage = stringRes;
        return this;
    }

    public TedPermission setRationaleConfirmText(String text) {
        this.rationaleConfirmText = text;
        return this;
    }

    public TedPermission setDeniedMessage(int stringRes) {
        this.deniedMessage = stringRes;
        return this;
    }

    public void check() {
        // Both checks throw before anything is shown, so a builder that was not set up fails at
        // the call site.
        if (listener == null) {
            throw new IllegalArgumentException("You must setPermissionListener() on TedPermission");
        }
        if (ObjectUtils.isEmpty(permissions)) {
            throw new IllegalArgumentException("You must setPermissions() on TedPermission");
        }

        final ArrayList<String> needed = missing();
        // When everything is already granted, the listener is told granted synchronously, with no
        // dialog or fragment.
        if (needed.isEmpty()) {
            listener.onPermissionGranted();
        } else if (!(context instanceof FragmentActivity)) {
            Dlog.w("cannot ask for " + needed + " without an activity");
            listener.onPermissionDenied(needed);
        } else if (rationaleMessage != 0) {
            // The dialog cannot be cancelled, so the confirm button is the only way on; without
            // rationaleConfirmText the library's own confirm string is used.
            new AlertDialog.Builder(context)
                    .setMessage(rationaleMessage)
                    .setCancelable(false)
                    .setPositiveButton(rationaleConfirmText != null ? rationaleConfirmText : context.getString(R.string.tedpermission_confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    request(needed);
                                }
                            })
                    .show();
        } else {
            request(needed);
        }
    }

    /**
     * Returns the permissions not granted now, in the order given; it is called before the request
     * and again after it.
     */
    private ArrayList<String> missing() {
        ArrayList<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        return list;
    }

    /**
     * The fragment gets this instance through a field and the list through its arguments, which
     * onCreate reads back.
     */
    private void request(ArrayList<String> needed) {
        RequestFragment fragment = new RequestFragment();
        fragment.owner = this;
        Bundle args = new Bundle();
        args.putStringArrayList("permissions", needed);
        fragment.setArguments(args);
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(fragment, "TedPermission").commitAllowingStateLoss();
    }

    private void onRequestResult() {
        // Grants are re-checked from scratch, so a permission granted elsewhere in the meantime
        // also counts.
        final ArrayList<String> denied = missing();
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else if (deniedMessage != 0) {
            new AlertDialog.Builder(context)
                    .setMessage(deniedMessage)
                    .setCancelable(false)
                    .setNegativeButton(R.string.tedpermission_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onPermissionDenied(denied);
                        }
                    })
                    .setPositiveButton(R.string.tedpermission_setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this app's details page in system settings, and the listener
                            // hears denied right away without waiting for the user's later change.
                            context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + context.getPackageName())));
                            listener.onPermissionDenied(denied);
                        }
                    })
                    .show();
        } else {
            // With no denied message set, the refusal is reported without asking the user
            // anything.
            listener.onPermissionDenied(denied);
        }
    }

    /**
     * Headless fragment that asks for the permissions and hands the answer back.
     */
    public static class RequestFragment extends Fragment {
        /**
         * A plain field that request sets before the fragment is added; it is not part of the
         * arguments.
         */
        TedPermission owner;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ArrayList<String> needed = getArguments().getStringArrayList("permissions");
            // Request code 1 is fixed, and with one request per fragment the result needs no code
            // check.
            requestPermissions(needed.toArray(new String[0]), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // The fragment removes itself before reporting, so it does not stay attached after the
            // answer.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (owner != null) {
                owner.onRequestResult();
            }
        }
    }
}
