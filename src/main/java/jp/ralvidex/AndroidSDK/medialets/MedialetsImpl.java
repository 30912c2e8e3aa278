/*
 * Receives Medialets sync and ad view callbacks. Most only log the same message; onNoAdsAvailable
 * does nothing, and onFinishedLoadingView also prepares the view once it has loaded.
 */
package jp.ralvidex.AndroidSDK.medialets;

import android.util.Log;

import com.medialets.advertising.AdManager;
import com.medialets.advertising.AdView;

// 同期処理に関してのイベントリスナーを実装
public class MedialetsImpl implements AdManager.SyncListener, AdView.AdListener {

    public void onSyncComplete() {
        Log.d("MedialetsImpl", "onFinishedLoadingView");
    }

    public void onSyncFailed(int errorCode) {
        Log.d("MedialetsImpl", "onFinishedLoadingView");
    }

    public void onSyncStarted() {
        Log.d("MedialetsImpl", "onFinishedLoadingView");
    }

    // 広告に関してのイベントリスナーを実装
    public void onAdVisible(AdView adView) {
        Log.d("MedialetsImpl", "onFinishedLoadingView");
    }

    public void onFinishedLoadingView(AdView adView) {
        Log.d("MedialetsImpl", "onFinishedLoadingView");
        // Prepares the ad as soon as its view reports that loading has finished.
        adView.prepare();
    }

    public void onInterstitialDismissed(AdView adView) {
        Log.d("MedialetsImpl", "onFinishedLoadingView");
    }

    public void onNoAdsAvailable(AdView adView) {
    }

}
