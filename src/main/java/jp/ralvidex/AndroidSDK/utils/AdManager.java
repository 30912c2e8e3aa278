/*
 * Lifecycle contract of start, resume and stop, each called with a Context.
 */
package jp.ralvidex.AndroidSDK.utils;

import android.content.Context;

public abstract class AdManager {
	public abstract void start(Context context);
	
	public abstract void resume(Context context);
	
	public abstract void stop(Context context);
}
