// Stand-in for Medialets' InterstitialAdView (no registry serves that SDK).
package com.medialets.advertising;

import android.content.Context;

public class InterstitialAdView extends AdView {
	public InterstitialAdView(Context context) {
		super(context);
	}
}
