/*
 * Wraps the runtime permission checks the app needs before it uses location, phone state, camera,
 * picked images and usage statistics. Each check goes through ContextCompat.checkSelfPermission
 * via isGranted and only reports the state; none of them requests a permission. When something is
 * missing, openPermissionDialog sends the user to the app's system settings page. The result comes
 * back to the calling activity's onActivityResult under REQUEST_CODE_APP_SETTINGS.
 */
package com.jalrera.starcke.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks, and the dialog that sends the user to the app settings.
 */
public class PermissionUtils {

    /** Request code of the app-settings screen; SplashScreen restarts itself on its result. */
    public static final int REQUEST_CODE_APP_SETTINGS = 2500;

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkLoactionPermission(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Both permissions must be granted, so a user who allowed location but denied phone state gets
     * false.
     */
    public static boolean checkLocAndPhonePermission(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && isGranted(context, Manifest.permission.READ_PHONE_STATE);
    }

    /** Reading picked images: READ_MEDIA_IMAGES from Android 13, READ_EXTERNAL_STORAGE before. */
    public static boolean checkStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return isGranted(context, Manifest.permission.READ_MEDIA_IMAGES);
        }
        return isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean checkCameraPermissionAndStoragePermission(Context context) {
        // Combines camera with the version-dependent image-read check, so on Android 13 and later
        // READ_EXTERNAL_STORAGE plays no part.
        return isGranted(context, Manifest.permission.CAMERA) && checkStoragePermission(context);
    }

    /** Usage access (the GET_USAGE_STATS app-op) is granted to this app. */
    public static boolean hasAppDetailsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Usage access is an app-op rather than a runtime permission, so checkSelfPermission
        // cannot see it. checkOpNoThrow returns a mode instead of throwing, and MODE_DEFAULT or
        // MODE_IGNORED both give false here.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /** Explains what is missing and offers the app-settings screen, where it can be granted. */
    public static void openPermissionDialog(final Activity activity, String message) {
        // Cancelable, so back or a tap outside closes it just like Cancel, without opening
        // settings.
        new AlertDialog.Builder(activity)
                .setTitle("Permission required")
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Go to settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The package Uri opens this app's own details page.
                        // startActivityForResult on the given activity routes the return to that
                        // activity's onActivityResult.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, REQUEST_CODE_APP_SETTINGS);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
