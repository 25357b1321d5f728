/*
 * Opens whichever activity the manifest marks as the launcher, lets the main looper run pending
 * work, draws the window's decor view into a bitmap and writes it as a PNG. Native graphics mode
 * makes the drawing produce real pixels.
 */
package com.mivorio.dev736739.app832459;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of a start, and no more: opens the manifest's launcher screen under
 * Robolectric and saves what it shows as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The media provider is registered first, as in the tests, so media store calls reach the
        // in-memory rows.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent's component names the activity class, which is loaded by name and
        // checked as an Activity subclass.
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Runs work posted during setup, such as ad readiness callbacks, before the window is
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View window = screen.getWindow().getDecorView();
        // The bitmap is the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The relative path resolves against the working directory, and the target directory must
        // already exist.
        FileOutputStream out = new FileOutputStream(new File("target/start-screen.png"));
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
