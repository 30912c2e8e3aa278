/*
 * Reads configuration values from the app's manifest meta-data through PackageManager, using the
 * context it is built with. Activity-level meta-data is looked up by casting that context to an
 * Activity and using its component name, so those lookups need an Activity context.
 * Application-level meta-data uses the package name. The value readers log lookup failures and
 * return null or false instead of throwing.
 */
package jp.ralvidex.AndroidSDK;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * AndroidManifest.xmlからのメタデータクラス。
 * 
 */
public class MetaData {
    /**
     * Meta-data key for the ad ID; ISActivity also reads the intent extra of this name.
     */
    public static final String KEY_AFID = "Glam_AFID";
    private static final String KEY_IS_NEXT_ACTIVITY = "IS_Next_Activity";
    
    private Context context;
    
    public MetaData(Context context) {
        this.setContext(context);
    }
    
    public void setContext(Context context) {
        this.context = context;
    }
    
    public Context getContext() { return this.context; }

    /**
     * アクティビティインフォを返却する。
     * @return
     * @throws NameNotFoundException
     */
    public ActivityInfo getActivityInfo()
        throws NameNotFoundException
    {     
        PackageManager man =  getContext().getPackageManager();

        // Throws ClassCastException if the context is not an Activity.
        Activity act = (Activity)this.getContext();
        ActivityInfo info = man.getActivityInfo( 
                act.getComponentName(), PackageManager.GET_META_DATA);
        
        return info;
    }

    /**
     * アプリケーションインフォを返却する。
     * @return
     * @throws NameNotFoundException
     */
    public ApplicationInfo getApplicationInfo()
        throws NameNotFoundException
    {     
        PackageManager man =  getContext().getPackageManager();

        ApplicationInfo info = man.getApplicationInfo( 
                this.getContext().getPackageName(), PackageManager.GET_META_DATA);
        
        return info;
    }
    
    /**
     * AndroidManifestからAFIDを取得する。
     * アプリの個別設定を優先する。
     * @return
     */
    public String getAfid() {
    	String afid = null;
        // アプリ個別の設定を先にやる
        try {
            ActivityInfo info = this.getActivityInfo();
            // The activity-level value wins. A missing bundle or key leaves afid null, and the
            // code falls through to the application-level lookup.
            if (info.metaData != null) afid = info.metaData.getString(KEY_AFID);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        
        if (afid == null) {
            try {
                ApplicationInfo appInfo = this.getApplicationInfo();
                if (appInfo.metaData != null) afid = appInfo.metaData.getString(KEY_AFID);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        
		return afid;
    }
    
    /**
     * 次のアクティビティを取得する。
     * @return
     */
    public String getNextActivityName() {
    	// Only activity-level meta-data is checked, so the result is null when the key is absent
    	// or the lookup fails.
    	String nextActivityName = null;
        
        try {
            ActivityInfo info = this.getActivityInfo();
            if (info.metaData != null) nextActivityName = info.metaData.getString(KEY_IS_NEXT_ACTIVITY);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        
        return nextActivityName;
    }
    
    /**
     * すべてのスクリーンサイズをサポートしているかを判定。
     * @return
     */
    public boolean isAnyScreenSupports() {
        try {
            ApplicationInfo info = this.getApplicationInfo();
            // True only when the application flags include FLAG_SUPPORTS_SCREEN_DENSITIES; a
            // failed lookup also gives false.
            if ((info.flags & ApplicationInfo.FLAG_SUPPORTS_SCREEN_DENSITIES) 
                    == 0)
                return false;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        return true;  
    }
}
