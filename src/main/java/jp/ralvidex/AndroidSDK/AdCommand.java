/*
 * Contract for one ad format: prepare it, supply its view, dismiss it.
 */
package jp.ralvidex.AndroidSDK;

import android.view.View;

public interface AdCommand {
    public abstract boolean prepare(String bannerId);
    
    public abstract View getAdView();
    
    public abstract void dismiss();
}
