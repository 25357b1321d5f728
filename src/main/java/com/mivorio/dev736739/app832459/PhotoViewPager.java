package com.mivorio.dev736739.app832459;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The photo screens' pager; they clear pendingState whenever a page is selected. */
public class PhotoViewPager extends ViewPager {
    Object pendingState;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
