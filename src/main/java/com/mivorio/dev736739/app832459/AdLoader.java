package com.mivorio.dev736739.app832459;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/** Fills the screens' banner containers and keeps an interstitial loaded, through AdNetwork. */
public final class AdLoader {
    static InterstitialHelper interstitial;
    private static boolean adsReady;
    private static final List<MivorioActivity> waitingScreens = new ArrayList<MivorioActivity>();

    /** Starts the ads; screens that asked for a banner before they were ready get onDelayedAdLoad. */
    static void start() {
        adsReady = false;
        waitingScreens.clear();
        interstitial = new InterstitialHelper();
        AdNetwork.initialize(new Runnable() {
            @Override
            public void run() {
                adsReady = true;
                interstitial.loadAd();
                for (MivorioActivity screen : waitingScreens) {
                    if (!screen.isDestroyed()) {
                        screen.onDelayedAdLoad();
                    }
                }
                waitingScreens.clear();
            }
        });
    }

    public static void loadAd(Activity activity, LinearLayout container) {
        loadAd(activity, container, AdConfig.AdPlacements.CONTENT);
    }

    public static void loadAd(Activity activity, LinearLayout container, AdConfig.AdPlacements placement) {
        if (!adsReady) {
            waitingScreens.add((MivorioActivity) activity);
            return;
        }
        container.removeAllViews();
        container.addView(AdNetwork.banner(activity, placement.name()));
    }

    /** The interstitial is done with: load the next one. */
    public static void onInterstitialFinished() {
        interstitial.loadAd();
    }
}
