// Stand-in for Medialets' AdView (no registry serves that SDK): a view that keeps its width,
// height and slot name; with a slot name it is prepared at once and tells its listener it is visible.
package com.medialets.advertising;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	public interface AdListener {
		void onAdVisible(AdView adView);

		void onFinishedLoadingView(AdView adView);

		void onInterstitialDismissed(AdView adView);

		void onNoAdsAvailable(AdView adView);
	}

	private int width;
	private int height;
	private String slotName;
	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setSlotName(String slotName) {
		this.slotName = slotName;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Answers at once from the slot name alone and fetches nothing, whereas Medialets' view loads
	 * the ad for that slot.
	 */
	public boolean prepare() {
		boolean ready = slotName != null;
		if (listener != null) {
			if (ready) {
				listener.onAdVisible(this);
			} else {
				listener.onNoAdsAvailable(this);
			}
		}
		return ready;
	}

	/** Removes the ad; an interstitial's listener hears that it was dismissed. */
	public void dismiss() {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (listener != null) {
			listener.onInterstitialDismissed(this);
		}
	}
}
