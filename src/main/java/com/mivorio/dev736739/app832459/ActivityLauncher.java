/*
 * Starts a screen through the app's interstitial: showAdOrRun receives the start as a Runnable and
 * decides when it runs.
 */
package com.mivorio.dev736739.app832459;

import android.app.Activity;
import android.content.Intent;

/** Opens screens, letting the interstitial decide whether it comes first. */
public final class ActivityLauncher {

    public static void launch(final Activity activity, final Intent intent) {
        InterstitialHelper interstitial = AdLoader.interstitial;
        boolean adShown = interstitial.showAdOrRun(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
        // Only when showAdOrRun reports true is showAd called on the same activity.
        if (adShown) {
            interstitial.showAd(activity);
        }
    }
}
