package jp.ralvidex.AndroidSDK;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 各サイズクラス
 */
public class Scaler {
    /**
     * iPhoneスクリーン横幅
     */
    public final static int IPHONE_WIDTH = 320;
    
    /**
     * iPhoneスクリーン縦幅
     */
    public final static int IPHONE_HEIGHT = 480;
    
    /**
     * 幅モード
     */
    public final static int MODE_WIDTH = 0;
    
    /**
     * 高さモード
     */
    public final static int MODE_HEIGHT = 1;
    
    /**
     * 密度の除算値
     */
    public final static double DIVIDE_DENCITY = 0.25;
    
    public final static double NON_REST = 0.0; 
    
    /**
     * 現在の画面表示設定
     */
    private DisplayMetrics displayMetrics;
    
    /**
     * 計算モード
     * @see Scaler.MODE_HEIGHT
     * @see Scaler.MODE_WIDTH
     */
    private int scaleMode;

    /**
     * DP変換のためのコンテキスト
     */
    private Context context;
    
    /**
     * Scalerコンストラクタ
     * @param displayMetrics 表示設定
     * @param scaleMode 計算モード
     */
    private Scaler(DisplayMetrics displayMetrics, int scaleMode) {
        setDisplayMetrics(displayMetrics);
        setScaleMode(scaleMode);
    }
    
    /**
     * The public constructor always uses width mode.
     */
    public Scaler(DisplayMetrics displayMetrics, Context context) {
        this(displayMetrics, MODE_WIDTH);
        this.context = context;
    }
    
    /**
     * 表示設定を変更する。
     * @param displayMetrics
     */
    public void setDisplayMetrics(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }    

    /**
     * 現在の表示設定を取得する。
     * @return 表示設定
     */
    public DisplayMetrics getDisplayMetrics() {
        return this.displayMetrics;
    }
    
    /**
     * 計算モードを設定する。
     * @param scaleMode
     * @see Scaler.MODE_HEIGHT
     * @see Scaler.MODE_WIDTH
     */
    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }
    
    /**
     * 計算モードを取得する。
     * @return
     */
    public int getScaleMode() {
        return this.scaleMode;
    }
    
    /**
     * 引数のiPhoneピクセル値を実デバイスの
     * ピクセル値に変換して取得する。
     * @param value 変換したい値（iPhone基準）
     * @return 実デバイスの基準値
     */
    public int toIphone(int value) {
        // Rounded up, so results are never smaller than the exact value. E.g. 720 px wide
        // portrait: ratio 720/320 = 2.25, toIphone(30) = ceil(67.5) = 68.
        int retval = (int)Math.ceil(value * getIphoneRatio());

        return retval;
    }
    
    /**
     * ズームした際の配率を取得する。
     * 現在のViewPointの設定を元に算定する。
     * @param bmWidth ズームしたい対象の幅
     * @param bmHeight ズームしたい対象の高さ
     * @return ズーム倍率
     */
    public double getZoomRatio(int bmWidth, int bmHeight) {
        DisplayMetrics metrics = getDisplayMetrics(); 

        return getZoomRatio(
                bmWidth, bmHeight, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * ズームした際の配率を取得する。
     * 指定された上限サイズを元に算定する。
     * @param bmWidth ズームしたい対象の幅
     * @param bmHeight ズームしたい対象の高さ
     * @param limitWidth
     * @param limitHeight
     * @return ズーム倍率
     */
    public double getZoomRatio(
            int bmWidth, int bmHeight, int limitWidth, int limitHeight) {
        // Fit to width first, then shrink to the height limit if the result is too tall; a
        // limitHeight of 0 or less fits width only. E.g. 100x200 into 300x400: 3.0 gives 600 high,
        // so 400/200 = 2.0.
        double ratio = limitWidth / (double)bmWidth;

        if (limitHeight > 0
                && bmHeight * ratio > limitHeight)
            ratio = limitHeight / (double)bmHeight;

        return ratio;
    }
    
    /**
     * 設定された計算モードを元にiPhoneとの
     * 配率を取得する。
     * @return 配率
     */
    private double getIphoneRatio() {
        if (getScaleMode() == MODE_WIDTH)
            return getIphoneRatioW();
        else
            return getIphoneRatioH();
    }
    
    /**
     * iPhoneとの配率を取得する。
     * @return 配率
     */
    private double getIphoneRatioW() {
        DisplayMetrics metrics = getDisplayMetrics();

        int iphoneWidth = IPHONE_WIDTH;
        // In landscape the screen width is compared with 480, the iPhone's long side. E.g. 800x480
        // gives 800/480 ≈ 1.67.
        if (!isPortrait())
            iphoneWidth = IPHONE_HEIGHT;
        
        return (double)metrics.widthPixels 
            / iphoneWidth;
    }
    
    private double getIphoneRatioH() {
        DisplayMetrics metrics = getDisplayMetrics();
        
        int iphoneHeight = IPHONE_HEIGHT;
        if (!isPortrait())
            iphoneHeight = IPHONE_WIDTH;
        
        return (double)metrics.heightPixels 
            / iphoneHeight;
    }
    
    /**
     * 表示モードを判定した結果を返却。
     * レイアウトに関しての実装。
     * @return ポートレイトモード時はtrue
     */
    public boolean isPortrait() {
        // A square screen counts as landscape.
        return getDisplayMetrics().heightPixels 
            > getDisplayMetrics().widthPixels;
    }
    
    /**
     * pxをdipに変換する。
     * @param px 
     * @return dip
     */
    public double convertPxToDip(int px) {
        return px / getDisplayMetrics().density;
    }

    /**
     * dipをpxに変換する。
     * @param dip
     * @return px 
     */
    public int convertDipToPx(double dip) {
        // Rounded up; 10 dip at density 1.5 gives 15 px.
        return (int)Math.ceil( 
            dip * getDisplayMetrics().density);
    }
}
