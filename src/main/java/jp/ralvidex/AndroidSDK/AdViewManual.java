/*
 * Subclass of AdView whose init override passes the given context straight to setTargetContext;
 * the class comment expects an Activity context.
 */
package jp.ralvidex.AndroidSDK;

import android.content.Context;
import android.util.AttributeSet;

/**
 *
 * Glam ad view（Use Activity context）
 */
public class AdViewManual extends AdView {
    public AdViewManual(Context context) {
        super(context);
    }

    public AdViewManual(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void init(Context context) {
        setTargetContext(context);
    }
}
