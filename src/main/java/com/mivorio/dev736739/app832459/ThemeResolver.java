package com.mivorio.dev736739.app832459;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/** Finds the theme resource that a screen runs with. */
public final class ThemeResolver {

    /** The activity's own theme, or the application's when it has none. */
    public static int getThemeResId(Context context) {
        if (context instanceof Activity) {
            try {
                return context.getPackageManager().getActivityInfo(((Activity) context).getComponentName(), 0).getThemeResource();
            } catch (PackageManager.NameNotFoundException e) {
                // not in the manifest: fall back to the application's theme
            }
        }
        return context.getApplicationInfo().theme;
    }
}
