// Stand-in for Medialets' BannerAdView (no registry serves that SDK).
package com.medialets.advertising;

import android.content.Context;

public class BannerAdView extends AdView {
	public BannerAdView(Context context) {
		super(context);
	}
}
