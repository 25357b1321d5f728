/*
 * Runs Robolectric tests against a Gallery161590 screen with the real AdLoader and
 * InterstitialHelper. They cover the delayed banner, the timing of the interstitial's action for
 * each AdState value (with the ad shown and when it cannot be shown), the audio receiver's paused
 * flag and the Glide module declared in the manifest. The helpers count started activities by
 * draining Robolectric's queue, so each count also clears the queue for the next check.
 */
package com.mivorio.dev736739.app832459;

import static com.mivorio.dev736739.app832459.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Banner, interstitial, audio receiver and Glide module. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Gallery161590 screen;
    private Intent target;

    @Before
    public void openScreen() {
        // setup() takes the screen through create, start and resume, so its banner layout already
        // holds a view.
        screen = Robolectric.buildActivity(Gallery161590.class).setup().get();
        target = new Intent(screen, Gallery161590_Content.class);
    }

    /** Launches while an ad is loaded: counts launches before the ad is closed and after. */
    private void assertLaunchesAroundTheAd(int adState, int beforeClose, int afterClose) {
        AdLoader.interstitial.adState = adState;
        ActivityLauncher.launch(screen, target);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // A dialog must be showing here. The count taken while it is open shows whether the action
        // ran before the close.
        assertEquals(beforeClose, launches());
        // Closing it loads the next one, as onInterstitialFinished asks.
        ad.dismiss();
        // The action may run only on dismissal, so queued main-thread work is run before counting
        // again.
        idle();
        assertEquals(afterClose, launches());
    }

    private int launches() {
        int count = 0;
        // Each call removes one intent from the queue, so the loop both counts and empties it.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            count++;
        }
        return count;
    }

    @Test
    public void bannerIsLoadedAgainWhenTheAdsBecomeReady() {
        LinearLayout ads = (LinearLayout) screen.findViewById(R.id.contentAdLayout);
        View banner = ads.getChildAt(0);
        // start() sets adsReady to false, so loadAd queues the screen and leaves the old banner in
        // place.
        AdLoader.start();
        AdLoader.loadAd(screen, ads);
        assertSame(banner, ads.getChildAt(0));
        // After the queued work runs, the screen holds exactly one banner, and it is a new view.
        idle();
        assertEquals(1, ads.getChildCount());
        assertNotSame(banner, ads.getChildAt(0));
    }

    @Test
    public void interstitialRunsTheActionOnceAtTheMomentItsStateSays() {
        // The two RUN_*_SHOW states launch while the ad is still open and not again on close. The
        // other two launch only on close. Each state launches exactly once.
        assertLaunchesAroundTheAd(AdState.RUN_BEFORE_SHOW, 1, 0);
        assertLaunchesAroundTheAd(AdState.RUN_AFTER_SHOW, 1, 0);
        assertLaunchesAroundTheAd(AdState.RUN_WHEN_SHOWN, 0, 1);
        assertLaunchesAroundTheAd(AdState.RUN_WHEN_FINISHED, 0, 1);
    }

    @Test
    public void interstitialThatCannotShowRunsTheActionAsItsStateSays() {
        AdLoader.interstitial.adState = AdState.RUN_WHEN_FINISHED;
        // A finishing screen makes showAd fail without clearing the loaded flag, so both launches
        // below try to show the ad again.
        screen.finish();
        ActivityLauncher.launch(screen, target);
        // RUN_WHEN_FINISHED still launches once when the ad fails.
        assertEquals(1, launches());
        idle();

        AdLoader.interstitial.adState = AdState.RUN_WHEN_SHOWN;
        ActivityLauncher.launch(screen, target);
        // RUN_WHEN_SHOWN never launches when the ad cannot be shown.
        assertEquals(0, launches());
        idle();

        // Not loaded yet: every state runs the action at once.
        AdLoader.start();
        // The new InterstitialHelper has nothing loaded, so even this state launches at once.
        AdLoader.interstitial.adState = AdState.RUN_WHEN_SHOWN;
        ActivityLauncher.launch(screen, target);
        assertEquals(1, launches());
    }

    @Test
    public void pausedBroadcastClearsThePausedFlag() {
        // Set first, so the assertion shows that the broadcast cleared it.
        InterstitialHelperBase.audioPaused = true;
        // The receiver's action and extra names are hidden, as in the receiver.
        LocalBroadcastManager.getInstance(screen).sendBroadcastSync(
                new Intent("").putExtra("", AudioPlayer.AudioPlaybackState.Paused.name()));
        assertFalse(InterstitialHelperBase.audioPaused);
    }

    @Test
    public void glideStartsWithTheManifestModule() {
        // ManifestParser reads the modules declared in the manifest's meta-data; exactly one is
        // expected, and it must be GlideConfiguration.
        List<GlideModule> modules = new ManifestParser(screen).parse();
        assertEquals(1, modules.size());
        assertTrue(modules.get(0) instanceof GlideConfiguration);
        Glide glide = Glide.get(screen);
        // Reads Glide's private decodeFormat field by reflection to confirm that the module's
        // ARGB_8888 setting took effect.
        assertEquals(DecodeFormat.PREFER_ARGB_8888, ReflectionHelpers.getField(glide, "decodeFormat"));
    }
}
