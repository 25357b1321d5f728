/*
 * Opens the activity that the manifest's launch intent names and checks the start screen. The list
 * must show five titles in ENTRIES order. Tapping position 1 opens Gallery161587 once the
 * interstitial dialog is closed. That gallery shows the same title and offers Up, and Up starts
 * Activity000 and finishes the gallery. Tapping position 4 builds the mail intent from the
 * Email28136 strings.
 */
package com.mivorio.dev736739.app832459;

import static com.mivorio.dev736739.app832459.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start screen, Up, and the email entry. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private Activity launcher;
    private ListView entries;

    @Before
    public void startFromTheManifest() throws Exception {
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(TestSupport.PACKAGE);
        launcher = Robolectric.buildActivity(Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start)
                .setup().get();
        entries = ((Activity000) launcher).getListView();
    }

    @Test
    public void launcherOpensAGalleryWhoseUpReturnsToIt() {
        String[] titles = {launcher.getString(R.string.Gallery161580_activity_title),
                launcher.getString(R.string.Gallery161587_activity_title),
                launcher.getString(R.string.Gallery161590_activity_title),
                launcher.getString(R.string.Gallery161592_activity_title),
                launcher.getString(R.string.Email28136_title)};
        assertEquals(titles.length, entries.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], entries.getAdapter().getItem(i));
        }

        shadowOf(entries).performItemClick(1);
        // The tap shows the interstitial. The default RUN_WHEN_FINISHED state launches only after
        // the dialog is closed and queued work has run.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Gallery161587.class.getName(), opened.getComponent().getClassName());

        Gallery161587 gallery = Robolectric.buildActivity(Gallery161587.class, opened).setup().get();
        // The gallery's title is the same string the list showed at position 1.
        assertEquals(titles[1], gallery.getSupportActionBar().getTitle());
        assertTrue((gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Up starts the first parent class that exists with CLEAR_TOP and finishes the gallery.
        shadowOf(gallery).clickMenuItem(android.R.id.home);
        assertEquals(Activity000.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void emailEntryComposesTheMail() {
        // Position 4 equals GALLERIES.length, so it takes the email branch without an
        // interstitial, and the intent is queued at once.
        shadowOf(entries).performItemClick(4);
        Intent mail = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // Uri.fromParts puts the address in the scheme-specific part of the mailto URI.
        assertEquals(launcher.getString(R.string.Email28136_address), mail.getData().getSchemeSpecificPart());
        assertEquals(launcher.getString(R.string.Email28136_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(launcher.getString(R.string.Email28136_text), mail.getStringExtra(Intent.EXTRA_TEXT));
        // EmailSender always adds NEW_TASK.
        assertTrue((mail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
