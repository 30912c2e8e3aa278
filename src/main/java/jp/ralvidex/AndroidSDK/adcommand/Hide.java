/*
 * Command that shows no ad: getAdView returns null and prepare and dismiss do nothing, so the slot
 * stays empty.
 */
package jp.ralvidex.AndroidSDK.adcommand;

import android.view.View;

import jp.ralvidex.AndroidSDK.AdCommand;

/**
 * <code>Hide</code> is implement for Hide Ad
 * 
 *
 */
public class Hide implements AdCommand{

	@Override
	public View getAdView() {
		return null;
	}

	/**
	 * Hide does not support prepare
	 * 
	 *  return false
	 */
	@Override
	public boolean prepare(String data) {
		return false;
	}

	/**
	 * Hide does not support dismiss
	 */
	@Override
	public void dismiss() {
		
	}
	
}
