/*
 * Adapts the Medialets AdManager to the SDK's AdManager lifecycle by forwarding start, resume and
 * stop, casting each context to Activity.
 */
package jp.ralvidex.AndroidSDK.medialets;

import android.app.Activity;
import android.content.Context;

import jp.ralvidex.AndroidSDK.utils.AdManager;

/**
 * MedialetsのAdManagerにライフサイクルの処理を委譲する
 */
public class MedialetsAdManager extends AdManager {
    /**
     * Must be non-null, since every lifecycle call dereferences it.
     */
    private com.medialets.advertising.AdManager adManager = null;

    public MedialetsAdManager(com.medialets.advertising.AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void start(Context context) {
        adManager.start((Activity) context);
    }

    @Override
    public void resume(Context context) {
        adManager.resume((Activity) context);
    }

    @Override
    public void stop(Context context) {
        adManager.stop((Activity) context);
    }
}
