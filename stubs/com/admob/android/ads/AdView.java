// Stand-in for AdMob's AdView (no registry serves that SDK): a plain view that shows no ad.
package com.admob.android.ads;

import android.app.Activity;
import android.view.View;

/**
 * This stub never requests or shows an ad, unlike AdMob's AdView.
 */
public class AdView extends View {
	public AdView(Activity activity) {
		super(activity);
	}
}
