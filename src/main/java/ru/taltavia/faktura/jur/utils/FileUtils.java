/*
 * Runtime-permission helpers for fragments, plus a lookup of a MIME type from a file extension.
 * safeCalledAction and softCheckPermission ask for a permission through the fragment with request
 * code 122. onRequestPermissionsResult handles codes 122 and 133 and records the outcome in the
 * app preferences under the permission name: the key is removed on grant and set to false on
 * denial. softCheckPermission reads that record and does not ask again once a denial is stored.
 * After a denial, a Snackbar offers either a new request or the app settings screen.
 */
package ru.taltavia.faktura.jur.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.EntryFragment;

public class FileUtils {

    @Nullable
    public static String getMimeType(@NonNull final String filename) {
        // Uses the last dot, so "report.tar.gz" yields the extension "gz"; a name without a dot
        // yields null.
        int dotIndex = filename.lastIndexOf('.');
        if (dotIndex >= 0) {
            String ext = filename.substring(dotIndex + 1);
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return null;
    }

    public static boolean onRequestPermissionsResult(@NonNull final PermissionUtilsHost host, final int requestCode,
                                                     @NonNull final int[] grantResults) {
        // Other request codes are left to other handlers: the method returns false and changes no
        // preferences.
        if (requestCode != 122 && requestCode != 133) {
            return false;
        }

        // An empty result array, as delivered when the request is interrupted, counts as a denial.
        boolean permissionGranted = (grantResults.length >= 1);
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionGranted = false;
                break;
            }
        }

        String permission = host.getPermission();
        // Removing the key on grant lets softCheckPermission ask again later, while a stored false
        // stops it from asking.
        SharedPreferences.Editor editor = FakturaApp.getPrefs().edit();
        if (permissionGranted) {
            editor.remove(permission);
        } else {
            editor.putBoolean(permission, false);
        }
        editor.apply();

        if (!permissionGranted) {
            Fragment fragment = host.getFragment();
            int deniedText = host.getDeniedText();

            FragmentActivity activity = fragment.getActivity();
            View view = fragment.getView();
            // If the fragment is detached or has no view, the denial is still recorded, but no
            // Snackbar is shown.
            if (activity != null && view != null) {
                // True means the system will still show the permission dialog, so the action asks
                // again; false leads the user to the app's settings screen instead.
                final boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                // Повторный запрос разрешения или переход в настройки приложения
                final View.OnClickListener settingsAction = v -> {
                    if (showRationale) {
                        fragment.requestPermissions(new String[]{permission}, requestCode);
                    } else {
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                };
                Snackbar.make(view, view.getResources().getText(deniedText), Snackbar.LENGTH_LONG)
                        .setAction(showRationale ? R.string.allow : R.string.settings, settingsAction)
                        .show();
            }
        } else {
            // Only code 122 runs the host action after a grant; code 133 just reports true to the
            // caller.
            if (requestCode == 122) {
                host.action();
            }
        }
        return permissionGranted;
    }

    /**
     * Действие с разрешением: выполняет действие, если разрешение READ_PHONE_STATE выдано,
     * иначе запрашивает его.
     */
    public static void safeCalledAction(@NonNull final PermissionUtilsHost host) {
        Context context;
        // The host must be an EntryFragment instance, or this cast throws ClassCastException.
        final Fragment fragment = (EntryFragment) host;
        // A fragment without a context gives a silent return: nothing is requested and the action
        // does not run.
        if (fragment.getContext() != null) {
            context = fragment.getContext();
        } else {
            return;
        }
        final String[] permission = {Manifest.permission.READ_PHONE_STATE};
        boolean granted;
        // A RuntimeException from the check is treated as not granted, so the code goes on to
        // request the permission.
        try {
            granted = ContextCompat.checkSelfPermission(context, permission[0]) == PackageManager.PERMISSION_GRANTED;
        } catch (RuntimeException e) {
            granted = false;
        }

        if (!granted) {
            // Code 122 is used so that a grant handled by onRequestPermissionsResult runs
            // host.action() afterwards.
            fragment.requestPermissions(permission, 122);
        } else {
            host.action();
        }
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it returns false, and it
     * starts a request only when the preferences hold no key for this permission, so a previously
     * recorded denial suppresses the dialog.
     */
    public static boolean softCheckPermission(@NonNull final Fragment fragment, @NonNull final String permission) {
        Context context;
        if (fragment.getContext() != null) {
            context = fragment.getContext();
        } else {
            return false;
        }
        boolean granted;
        try {
            granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } catch (RuntimeException e) {
            granted = false;
        }

        if (granted) {
            return true;
        }

        SharedPreferences prefs = FakturaApp.getPrefs();
        if (!prefs.contains(permission)) {
            fragment.requestPermissions(new String[]{permission}, 122);
        }
        return false;
    }

}
