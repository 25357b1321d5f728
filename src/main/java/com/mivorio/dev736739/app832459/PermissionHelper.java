package com.mivorio.dev736739.app832459;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/** How the wallpaper is set when the app can't or no app takes the photo. */
public final class PermissionHelper {

    /** The chooser is preferred when the app may not set the wallpaper itself. */
    public static boolean isChooserPreferred() {
        return ContextCompat.checkSelfPermission(MivorioApplication.getInstance(), Manifest.permission.SET_WALLPAPER)
                != PackageManager.PERMISSION_GRANTED;
    }

    /** When no app takes ATTACH_DATA, the system's own wallpaper picker is the fallback, where one exists. */
    public static boolean hasFallback() {
        return wallpaperPicker().resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }

    public static void showFallback(Activity activity) {
        activity.startActivity(wallpaperPicker());
    }

    private static Intent wallpaperPicker() {
        return new Intent(Intent.ACTION_SET_WALLPAPER);
    }
}
