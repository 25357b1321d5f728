/*
 * Assigns DecodeFormat.PREFER_ARGB_8888 to a field of the GlideBuilder it receives; nothing else
 * is configured.
 */
package com.mivorio.dev736739.app832459;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
	@Override
	public void a(GlideBuilder builder) {
		// Apply Glide options
		builder.g = DecodeFormat.PREFER_ARGB_8888;
		
	}
}
