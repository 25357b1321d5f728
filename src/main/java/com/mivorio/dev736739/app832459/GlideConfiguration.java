/*
 * Sets DecodeFormat.PREFER_ARGB_8888 on the GlideBuilder it receives; nothing else is
 * configured.
 */
package com.mivorio.dev736739.app832459;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {
	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		// Apply Glide options
		builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
		
	}

	@Override
	public void registerComponents(Context context, Glide glide) {
	}
}
