// Stand-in for Medialets' AdManager (no registry serves that SDK): one instance; start() posts to
// the main thread that the service connected and that a sync finished.
package com.medialets.advertising;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdManager {
	public interface SyncListener {
		void onSyncStarted();

		void onSyncComplete();

		void onSyncFailed(int errorCode);
	}

	public interface ServiceListener {
		void onServiceConnected();
	}

	private static final AdManager instance = new AdManager();
	private SyncListener syncListener;
	private ServiceListener serviceListener;

	public static AdManager getInstance() {
		return instance;
	}

	public void setSyncListener(SyncListener listener) {
		syncListener = listener;
	}

	public void setServiceListener(ServiceListener listener) {
		serviceListener = listener;
	}

	/**
	 * Always reports a connected service and a finished sync on the next main-looper pass and
	 * never syncs anything, unlike Medialets' SDK, which contacts its service.
	 */
	public void start(Activity activity) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (serviceListener != null) {
					serviceListener.onServiceConnected();
				}
				if (syncListener != null) {
					syncListener.onSyncComplete();
				}
			}
		});
	}

	public void resume(Activity activity) {
	}

	public void stop(Activity activity) {
	}
}
