/*
 * Shows an image banner described by the "banner" object of the ad data. The constructor reads its
 * fields, builds a CustomImageView carrying IMAGE-type store data, starts an AsyncTask that
 * fetches the bitmap through CacheManager, and makes a tap open click_url. The bitmap arrives
 * later in onPostExecute and is set on _adView. The context is cast to Activity, so it must be
 * one.
 */
package jp.ralvidex.AndroidSDK.adcommand;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

import jp.ralvidex.AndroidSDK.AdCommand;
import jp.ralvidex.AndroidSDK.CacheManager;
import jp.ralvidex.AndroidSDK.CustomImageView;
import jp.ralvidex.AndroidSDK.Scaler;
import jp.ralvidex.AndroidSDK.utils.AdWebStoreData;
import jp.ralvidex.AndroidSDK.utils.AdWebType;

import org.json.JSONException;
import org.json.JSONObject;

public class StandardBanner implements AdCommand {
    protected View _adView = null;
    protected String _clickUrl = null;
    protected String _imageUrl = null;
    protected int _width = 320;
    protected int _height = 50;
    protected Context _context = null;
    protected AdWebStoreData _adWebStoreData = null;

    public StandardBanner(Context context, JSONObject adData)
            throws IOException, JSONException {
        _context = context;
        // Must run before createAdView, which hands _adWebStoreData to the CustomImageView.
        mapAdSetting(adData);

        _adView = createAdView(context, _imageUrl, _width, _height); 
        // 広告の部品を作る
      

        setupOnClick((Activity) context, _adView);
        // 押したらブラウザが開くようにする
    }

    @Override
    public View getAdView() {
        return _adView;
    }

    /**
     * url, width, height and click_url are required: a missing key throws JSONException out of the
     * constructor, while expand_initial is optional and falls back to false.
     */
    protected void mapAdSetting(JSONObject adData) throws JSONException {
        JSONObject banner = adData
                .getJSONObject("banner");
        _imageUrl = banner
                .getString("url");
        _width = banner.getInt("width");
        _height = banner.getInt("height");
        _clickUrl = banner
                .getString("click_url");
        boolean expand_initial = false;
        try {
            expand_initial = banner
                    .getBoolean("expand_initial");
            // 指定がなかったときはfalseにする
        } catch (JSONException e) {
        }
        /* 広告タイプをbanner（image）として設定 */
        _adWebStoreData = new AdWebStoreData(AdWebType.IMAGE, _imageUrl, false,
                null, true);
        /* expand_intialを設定 */
        _adWebStoreData.setExpandInitial(expand_initial);
    }

    protected View createAdView(Context context, String imageUrl, int width,
                                int height) throws IOException {
        /* バナーへメタデータを渡す */
        ImageView imageView = new CustomImageView(context, _adWebStoreData);
        // The download starts before the constructor assigns _adView; setImageBitmap writes to
        // _adView only when the task completes.
        asyncDownloadTask task = new asyncDownloadTask();
        task.execute(imageUrl);
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        Scaler scaler = new Scaler(metrics, context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The layout uses the full screen width and a scaled height of 50, taken from the display
        // metrics.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(metrics.widthPixels,
                scaler.toIphone(50)));
        /* ImageViewを返す */
        return imageView;

    }

    /**
     * A null bitmap, from a failed download or undecodable data, leaves the view without an image.
     */
    protected void setImageBitmap(Bitmap img) {
		if (img != null) {
			((ImageView) _adView).setImageBitmap(img);
		}
	}

    class asyncDownloadTask extends AsyncTask<String, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... imageUrl) {  // 非同期での処理
            Bitmap img = null;
            try {
                // An IOException returns null; BitmapFactory.decodeStream also returns null for
                // data it cannot decode.
                InputStream is = CacheManager.getStream(_context, imageUrl[0]);
                img = BitmapFactory.decodeStream(is); // 画像を取得
            } catch (IOException e) {
                e.printStackTrace();
            }
            return img;
        }

        @Override
        protected void onPostExecute(Bitmap result) {  // バックグラウンドの処理が終了後に処理
            super.onPostExecute(result);
            setImageBitmap(result);
        }
    }

    protected void setupOnClick(final Activity activity, View view) {
        // The click URL is captured once here, so later changes to _clickUrl do not affect the
        // listener.
        final String url = _clickUrl;
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Request code 11 comes back to the activity's onActivityResult.
                activity.startActivityForResult(it, 11);
            }
        });
    }

    @Override
    public boolean prepare(String key) {
        return false;
    }

    @Override
    public void dismiss() {
        return;
    }
}
