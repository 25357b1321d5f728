/*
 * Tracks whether an ad is loaded and whether the last show failed, and feeds both to the base
 * class. loadAd requests an ad from AdNetwork. showAd either fails over a finishing activity or
 * shows the ad and reports its dismissal to finishShown.
 */
package com.mivorio.dev736739.app832459;

import android.app.Activity;
import android.content.DialogInterface;

/** The app's interstitial, loaded and shown through AdNetwork. */
public class InterstitialHelper extends InterstitialHelperBase {
    /**
     * Read through getAdState; the tests set it directly. It starts at RUN_WHEN_FINISHED.
     */
    int adState = AdState.RUN_WHEN_FINISHED;
    private boolean loaded;
    private boolean failed;

    /** Loads an ad unless one is waiting to be shown. */
    @Override
    protected void loadAd() {
        // Once a load has completed, further requests do nothing until showAd clears the flag.
        if (loaded) {
            return;
        }
        AdNetwork.loadInterstitial(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                // A successful load also clears an earlier failure.
                failed = false;
            }
        });
    }

    @Override
    protected int getAdState() {
        return adState;
    }

    @Override
    protected boolean isFailed() {
        return failed;
    }

    @Override
    protected boolean canShow() {
        return adsEnabled && isLoaded();
    }

    @Override
    protected boolean isLoaded() {
        return loaded;
    }

    /** An ad shown over a closing screen counts as failed. */
    @Override
    protected boolean showAd(Activity activity) {
        if (activity.isFinishing()) {
            failed = true;
            finishFailed();
            return false;
        }
        // Cleared before showing, so the next loadAd call is not skipped by its guard.
        loaded = false;
        AdNetwork.showInterstitial(activity, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finishShown();
            }
        });
        return true;
    }
}
