/*
 * Builds one photo page from its arguments Bundle. newInstance stores the asset path, title,
 * caption and caption flag there and passes the cache by field. onCreateView starts the photo load
 * and fills the texts. A photo that is not cached yet reaches its view later through
 * ImageLoadCallback, which compares the view's tag with the asset path. setCaptionsVisible writes
 * the flag back into the arguments, so the page keeps its caption state when it is created again.
 */
package com.mivorio.dev736739.app832459;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/** One page of a photo screen: the photo, its title and its caption, which can be hidden. */
public class PhotoViewerFragment extends Fragment {
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_SHOWN = "captionsShown";

    private ImageCache imageCache;
    private TextView caption;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsShown, ImageCache imageCache) {
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_SHOWN, captionsShown);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        // Held only in a field and not in the Bundle, so a page rebuilt from its arguments has
        // none; the null check in onCreateView covers that case.
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.photo_page, container, false);
        Bundle args = getArguments();
        // A page that the pager restores after recreation is made without the screen's cache.
        if (imageCache == null) {
            imageCache = ImageCache.getInstance(getActivity());
        }
        String assetPath = args.getString(ASSET_PATH);
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        // Tagged before the load starts, so a callback finishing later can tell that this view
        // still wants this asset.
        photo.setTag(assetPath);
        BitmapDrawable drawable = imageCache.loadDrawable(assetPath, new ImageLoadCallback(photo, assetPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // The photo is already drawn, so the tag is cleared and no pending callback for this
            // view can replace the photo.
            photo.setTag(null);
        }
        // A long-press on the photo opens the screen's context menu.
        registerForContextMenu(photo);
        ((TextView) page.findViewById(R.id.title)).setText(args.getString(TITLE));
        caption = (TextView) page.findViewById(R.id.caption);
        caption.setText(args.getString(CAPTION));
        // The state is applied without animation when the page is created.
        setCaptionsVisible(args.getBoolean(CAPTIONS_SHOWN), false);
        return page;
    }

    public void setCaptionsVisible(boolean visible, boolean animate) {
        // Kept in the arguments, so a page made again later starts the same way.
        getArguments().putBoolean(CAPTIONS_SHOWN, visible);
        if (caption == null) {
            return;
        }
        caption.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (animate) {
            // Runs after the visibility change, so the fade matches the new state.
            caption.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    visible ? android.R.anim.fade_in : android.R.anim.fade_out));
        }
    }
}
