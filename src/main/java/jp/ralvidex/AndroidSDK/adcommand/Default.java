/*
 * Builds a gray View once, in the constructor, as wide as the screen and scaled 50 units high, and
 * always hands back that same view; prepare always fails and dismiss does nothing.
 */
package jp.ralvidex.AndroidSDK.adcommand;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import jp.ralvidex.AndroidSDK.AdCommand;
import jp.ralvidex.AndroidSDK.Scaler;

/**
 * <code>Default</code> is the fallback ad: a plain banner-sized placeholder
 * 
 *
 */
public class Default implements AdCommand {

	private View adView;

	public Default(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		Scaler scaler = new Scaler(metrics, context);
		adView = new View(context);
		adView.setBackgroundColor(Color.GRAY);
		// On a 720 px wide portrait screen toIphone(50) gives 113, the size BannerTest checks.
		adView.setLayoutParams(new LinearLayout.LayoutParams(metrics.widthPixels, scaler.toIphone(50)));
	}

	@Override
	public View getAdView() {
		return adView;
	}

	/**
	 * Default does not support prepare
	 * 
	 *  return false
	 */
	@Override
	public boolean prepare(String data) {
		return false;
	}

	/**
	 * Default does not support dismiss
	 */
	@Override
	public void dismiss() {
		
	}
}
