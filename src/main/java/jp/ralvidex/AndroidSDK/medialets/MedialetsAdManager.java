package jp.ralvidex.AndroidSDK.medialets;

import android.app.Activity;
import android.content.Context;

import jp.ralvidex.AndroidSDK.utils.AdManager;

/**
 * MedialetsのAdManagerにライフサイクルの処理を委譲する
 */
public class MedialetsAdManager extends AdManager {
    /**
     * Every lifecycle call is forwarded to this manager, so it must not be null.
     */
    private com.medialets.advertising.AdManager adManger = null;

    public MedialetsAdManager(com.medialets.advertising.AdManager adManger) {
        this.adManger = adManger;
    }

    @Override
    public void start(Context context) {
        // The context is cast, so callers must pass an Activity.
        adManger.start((Activity) context);
    }

    @Override
    public void resume(Context context) {
        adManger.resume((Activity) context);
    }

    @Override
    public void stop(Context context) {
        adManger.stop((Activity) context);
    }
}
