package com.mivorio.dev736739.app832459;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/** Shows a finished load in its view, if the view still waits for that asset (its tag). */
public class ImageLoadCallback {
    private final ImageView view;
    private final String assetPath;

    public ImageLoadCallback(ImageView view, String assetPath) {
        this.view = view;
        this.assetPath = assetPath;
    }

    public void onImageLoaded(BitmapDrawable drawable) {
        if (assetPath.equals(view.getTag())) {
            view.setImageDrawable(drawable);
        }
    }
}
