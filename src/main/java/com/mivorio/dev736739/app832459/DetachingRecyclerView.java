/*
 * A RecyclerView whose constructors only forward to the superclass and whose one added behavior
 * runs after the normal detach handling.
 */
package com.mivorio.dev736739.app832459;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that releases its adapter when it is detached from the window.
 */
@SuppressWarnings("unused")
public class DetachingRecyclerView extends RecyclerView {
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing null with true drops the adapter and recycles the views it had bound, so a
        // reattached view shows no items until an adapter is set again.
        swapAdapter(null, true);
    }

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
