/*
 * Shows a full-screen interstitial ad, then hands off to another activity or, when launched
 * through the static onResume, back to the caller. onCreate resolves the ad ID and next-activity
 * name, then loads the ad JSON. Type "is" gets a colored root layout that onWindowFocusChanged
 * fills with the ad image and a skip button; type "medialets" drives an InterstitialAdView through
 * AdManager. Timers post the shared splashHandler, 4 seconds after display or a 10 second
 * fallback. Every exit path either returns result 2 in resume mode or starts the named activity,
 * then sets skipped.
 */
package jp.ralvidex.AndroidSDK;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.medialets.advertising.AdManager;
import com.medialets.advertising.AdView;
import com.medialets.advertising.InterstitialAdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ISActivityクラス。
 * 
 */
public class ISActivity extends Activity {

	/**
	 * Set true on each exit path. splashHandler.run checks it so a timer that fires after the
	 * activity has already left does nothing, and onWindowFocusChanged checks it before drawing.
	 */
	private boolean skipped = false;
	private ImageView imageView;
	private LinearLayout rootView;
	/**
	 * Ad response from AdClient.load, whose type and banner fields drawIS reads. It is cleared
	 * when parsing in onCreate throws JSONException.
	 */
	private JSONObject adJson = null;
	private String afid = null;
	private Bundle ISNextBundle;
	private String ISNextActivity;
	private Handler cancelHandler;
	private splashHandler splashHandler;
	/**
	 * Holds the type string from the ad response once mapAdSetting has read it.
	 */
	public AtomicReference<String> atomicType;
	private AdManager mAdManager;
	private InterstitialAdView ISAdView;
	private ISActivityBroadCastReceiver isActivityBroadCastReceiver;
	private boolean mAdManagerStart;
	private boolean isBackKeyPressed;
	/**
	 * Created by initTimer on first use, so it stays null when no display timer was ever started;
	 * onKeyDown and onDestroy check for null.
	 */
	private Handler initHandler;

	/**
	 * ISのアクション名
	 */
	public static final String VIEW = "jp.ralvidex.AndroidSDK.ISActivity.VIEW";

	/**
	 * 次画面へ遷移するまでの時間。
	 */
	private static final long IS_DELAY = 4000L;
	/**
	 * Fallback for the AdManager path. mapAdSetting posts it, and it is removed once the ad
	 * becomes visible or the sync completes, so the activity still leaves if neither happens
	 * within 10 seconds.
	 */
	private static final long IS_CANCEL_DELAY = 10000L;

	/**
	 * サイズCODE
	 */
	private static final String SZ_CODE = "280x330";
	/**
	 * ISActivityからのcallback。
	 */
	public static final int IS_Activity_Resume_Show = 1;
	public static final int IS_Activity_Resume_Show_Back = 2;
	/**
	 * Intent extra key. Any value other than 0 marks resume mode, in which leaving returns result
	 * 2 to the caller instead of starting the next activity.
	 */
	private static final String IS_Activity_Resume = "IS_Activity_Resume";

	/**
	 * IS_Activity_Resumeの値。
	 */
	private static final int IS_Activity_Resume_Default_Value = 0;
	/**
	 * The static onResume sends 1, and exits in resume mode return 2 as the result code, the same
	 * number as IS_Activity_Resume_Show_Back.
	 */
	private static final int IS_Activity_Resume_Start_Value = 1;
	private static final int IS_Activity_Resume_Back_Value = 2;
	public static final String IS_Next_Activity_Name = "IS_Next_Activity_Name";
	public static final String IS_Next_Activity_Bundle = "IS_Next_Activity_Bundle";

	/**
	 * Loads a bitmap off the UI thread from the first argument, an image URL read through
	 * CacheManager and decoded. An IOException yields null, which setBitmapImage ignores, and the
	 * display timer still starts in onPostExecute.
	 */
	class asyncDownloadTask extends AsyncTask<String, Integer, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... imageUrl) {
			Bitmap img = null;
			InputStream is;
			try {
				is = CacheManager.getStream(getApplicationContext(), imageUrl[0]);
				img = BitmapFactory.decodeStream(is);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return img;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Runs on the UI thread. The image view must already be set, or a non-null bitmap
			// fails in setBitmapImage.
			setBitmapImage(result);
			initTimer();
		}
	}

	public void setSkipped(boolean skipped) {
		this.skipped = skipped;
	}

	public boolean isSkipped() {
		return skipped;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setRootView(LinearLayout rootView) {
		this.rootView = rootView;
	}

	public LinearLayout getRootView() {
		return rootView;
	}

	public void setAdJson(JSONObject adJson) {
		this.adJson = adJson;
	}

	public JSONObject getAdJson() {
		return adJson;
	}

	public void setAfid(String afid) {
		this.afid = afid;
	}

	public String getAfid() {
		return afid;
	}

	public Bundle getISNextBundle() {
		return ISNextBundle;
	}

	public void setISNextBundle(Bundle ISNextBundle) {
		this.ISNextBundle = ISNextBundle;
	}

	public String getISNextActivity() {
		return ISNextActivity;
	}

	public void setISNextActivity(String iSNextActivity) {
		ISNextActivity = iSNextActivity;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels any pending splashHandler on both handlers and sets isBackKeyPressed so
		// later initTimer calls post nothing. In resume mode the result is set to 2 before the key
		// goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isBackKeyPressed = true;
			if (cancelHandler != null) {
				cancelHandler.removeCallbacks(splashHandler);
				setResultResumeShowBack();
			}
			if (initHandler != null) {
				initHandler.removeCallbacks(splashHandler);
				setResultResumeShowBack();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		splashHandler = new splashHandler();
		cancelHandler = new Handler();

		atomicType = new AtomicReference<String>();
		mAdManagerStart = false;
		isBackKeyPressed = false;

		// The ad ID comes from a preset field first, then the intent extra. Only when that is null
		// or empty does it come from manifest meta-data via MetaData.
		if (this.getAfid() == null) {
			this.setAfid(intent.getStringExtra(MetaData.KEY_AFID));
			if (this.getAfid() == null || "".equals(this.getAfid())) {
				MetaData metaData = new MetaData(this);
				this.setAfid(metaData.getAfid());
			}
		}

		// The bundle has no manifest fallback and may stay null; the class name below uses the
		// same fallback order as the ad ID.
		if (this.getISNextBundle() == null) {
			this.setISNextBundle(intent.getBundleExtra(IS_Next_Activity_Bundle));
		}
		if (this.getISNextActivity() == null) {
			this.setISNextActivity(intent.getStringExtra(IS_Next_Activity_Name));
			if (this.getISNextActivity() == null || "".equals(this.getISNextActivity())) {
				MetaData metaData = new MetaData(this);
				this.setISNextActivity(metaData.getNextActivityName());
			}
		}

		// initialized stays false if mapAdSetting throws any of the four caught exceptions, and
		// the activity then leaves at once through splashHandler without showing an ad. A
		// JSONException also drops the partly read response.
		boolean initialized = false;
		try {
			mapAdSetting();
			initialized = true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (AdClientException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
			setAdJson(null);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		if (!initialized) {
			splashHandler.run();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// mAdManager exists only when the ad type was medialets.
		if (mAdManager != null) {
			mAdManager.resume(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes pending runs so no timer starts another activity after this one is destroyed. An
		// IllegalArgumentException from stop is ignored.
		cancelHandler.removeCallbacks(splashHandler);
		if (initHandler != null) {
			initHandler.removeCallbacks(splashHandler);
		}
		if (mAdManager != null) {
			try {
				mAdManager.stop(this);
			} catch (IllegalArgumentException e) {
			}
		}
	}

	/**
	 * adMapsに初期値をセットする。
	 */
	protected void mapAdSetting() throws IOException, AdClientException, JSONException, IllegalArgumentException {

		// Builds the request from the ad ID, the environment's sid and ord, the package name and
		// tile "1", then loads the ad for size 280x330. getString throws JSONException if the
		// response has no type.
		AdClient client = new AdClient(this.getAfid(), AdEnvironment.getSid(this));

		client.setUrl(this.getPackageName());
		client.setTile("1");
		client.setOrd(AdEnvironment.getOrd(this));
		JSONObject adJson = client.load(SZ_CODE);
		this.setAdJson(adJson);
		String type = adJson.getString("type");
		atomicType.set(type);
		// For type "is" this only builds and shows the empty root layout; drawIS adds the image
		// and skip button later, from onWindowFocusChanged. Any type other than "is" or
		// "medialets" sets up nothing further.
		if (type.equals("is")) {
			JSONObject bannerJson = adJson.getJSONObject("banner");

			LinearLayout rootLayout = createRootLayout(bannerJson.getString("background_color"));
			rootLayout.setOrientation(LinearLayout.VERTICAL);
			setRootView(rootLayout);
			setContentView(rootLayout);
		} else if (type.equals("medialets")) {
			// The ad view must exist before createMAdManager, because its sync listener prepares
			// ISAdView.
			createISAdView(type);
			createMAdManager(type);
			cancelHandler.postDelayed(splashHandler, IS_CANCEL_DELAY);
			mAdManagerStart = true;

		}
	}

	/**
	 * 広告表示を行う。
	 */
	private void drawIS() throws JSONException, IOException, AdClientException {
		// Does nothing unless the saved response has type "is", compared ignoring case here.
		// use_click_url is optional and defaults to false, but url, width, height, click_url and
		// skip_image_url are required; a missing one throws JSONException out to
		// onWindowFocusChanged.
		if (getAdJson() != null) {
			String type = getAdJson().getString("type");
			if (type.equalsIgnoreCase("is")) {
				JSONObject bannerJson = getAdJson().getJSONObject("banner");
				boolean useClick = false;
				try {
					useClick = bannerJson.getBoolean("use_click_url");
				} catch (JSONException e) {
					// 未指定時はクリック無効
				}

				ImageView isView = createISView(bannerJson.getString("url"), bannerJson.getInt("width"), bannerJson.getInt("height"), bannerJson.getString("click_url"), useClick);

				ImageView skipBtn = createSkipButton(bannerJson.getString("skip_image_url"));

				// The root layout is vertical, so the skip button sits below the ad image.
				getRootView().addView(isView);
				getRootView().addView(skipBtn);

				AdEnvironment.setISFlag(true, getApplicationContext());
			}
		}
	}

	/**
	 * ルートレイアウトを生成するメソッド。
	 * 
	 * @param colorHex
	 * @return LinearLayout
	 */
	private LinearLayout createRootLayout(String colorHex) {
		// ルートレイアウトを生成
		LinearLayout rootLayout = new LinearLayout(this);
		try {
			// colorHex comes without the leading #, so "ff0000" becomes "#ff0000". A value that
			// fails number parsing falls back to white.
			rootLayout.setBackgroundColor(Color.parseColor("#" + colorHex));
		} catch (NumberFormatException e) {
			rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		}

		return rootLayout;
	}

	/**
	 * スキップボタン以外の表示 イメージレイアウトを生成するメソッド。
	 * 
	 * @param imageUrl
	 * @param width
	 * @param height
	 * @param click_url
	 * @param use_click_url
	 * @return ImageView
	 * @throws IOException 
	 */
	private ImageView createISView(String imageUrl, int width, int height, final String click_url, boolean use_click_url) throws IOException {
		ImageView view = new ImageView(this);
		// The view must be stored before setBitmapImage, which draws into getImageView(). Storing
		// it also stops onWindowFocusChanged from calling drawIS again.
		setImageView(view);
		InputStream is = CacheManager.getStream(getApplicationContext(), imageUrl);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		setBitmapImage(bitmap);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// IS位置調整
		Scaler scaler = new Scaler(displayMetrics, this);
		// 画面幅いっぱい、高さはスキップボタン分を引いたIS広告として使用。
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(displayMetrics.widthPixels, getRootView().getHeight() - scaler.toIphone(30));
		// Height is the root layout's height minus 30 iPhone units for the skip button. On a 720
		// px wide portrait screen the ratio is 720/320 = 2.25, so 30 becomes ceil(67.5) = 68 px.
		view.setLayoutParams(param);
		view.setAdjustViewBounds(true); // 縦横比はそのままで拡大
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (use_click_url) {
			AdOnClick.setupBrowser(this, view, click_url);
		}

		// タイマー作動させる。
		initTimer();

		return view;
	}

	/**
	 * スキップボタン生成。
	 * 
	 * @param btnImageUrl
	 * @return ImageView
	 * @throws IOException 
	 */
	private ImageView createSkipButton(String btnImageUrl) throws IOException {
		ImageView btnSkip = new ImageView(this);
		InputStream is = CacheManager.getStream(getApplicationContext(), btnImageUrl);

		Bitmap bitmap = BitmapFactory.decodeStream(is);
		btnSkip.setImageBitmap(bitmap);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// 位置調整
		Scaler scaler = new Scaler(displayMetrics, this);
		// スキップボタン表示
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(scaler.toIphone(60), scaler.toIphone(30));
		// Size is 60x30 iPhone units, which is 135x68 px at 720 px width, aligned right in the
		// vertical layout.
		param.gravity = Gravity.RIGHT;
		btnSkip.setLayoutParams(param);
		btnSkip.setAdjustViewBounds(true);
		btnSkip.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// ボタンタッチ可能設定
		btnSkip.setClickable(true);
		// ボタンにリスナーを設定
		btnSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Same exit as splashHandler.run, but it does not check skipped or set
					// started. A ClassNotFoundException is only logged and the activity stays
					// open.
					if (getIntent() != null && getIntent().getIntExtra(IS_Activity_Resume, IS_Activity_Resume_Default_Value) != IS_Activity_Resume_Default_Value) {
						// 呼び出し元へ戻る
						ISActivity.this.setResult(IS_Activity_Resume_Back_Value);
						ISActivity.this.setSkipped(true);
						finish();
					} else {
						// 次のActivityへ遷移
						Intent it = new Intent(getApplication(), Class.forName(getISNextActivity()));
						it.putExtra(ISActivity.IS_Next_Activity_Name, ISActivity.this.ISNextActivity);
						it.putExtra(ISActivity.IS_Next_Activity_Bundle, ISActivity.this.ISNextBundle);
						startActivity(it);
						ISActivity.this.setSkipped(true);
						finish();
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		return btnSkip;
	}

	/**
	 * The shared Runnable that every timer posts. Leaving through it is one-way because it sets
	 * skipped, and started records that the next activity was launched, which onSyncComplete
	 * checks before preparing the ad.
	 */
	class splashHandler implements Runnable {

		private boolean started;

		public boolean isStarted() {
			return started;
		}

		public splashHandler() {
			started = false;
		}

		public void run() {
			try {
				if (!ISActivity.this.isSkipped()) {
					// Resume mode returns result 2 and finishes. Otherwise the next activity is
					// started by class name, and the same name and bundle are passed on in its
					// intent.
					if (getIntent() != null && getIntent().getIntExtra(IS_Activity_Resume, IS_Activity_Resume_Default_Value) != IS_Activity_Resume_Default_Value) {
						// 呼び出し元へ戻る
						ISActivity.this.setResult(IS_Activity_Resume_Back_Value);
						ISActivity.this.setSkipped(true);
						finish();
					} else {
						// 次のActivityへ遷移
						Intent it = new Intent(getApplication(), Class.forName(getISNextActivity()));
						it.putExtra(ISActivity.IS_Next_Activity_Name, ISActivity.this.ISNextActivity);
						it.putExtra(ISActivity.IS_Next_Activity_Bundle, ISActivity.this.ISNextBundle);
						started = true;
						startActivity(it);
						ISActivity.this.setSkipped(true);
						finish();
					}
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

	}

	public void setBitmapImage(Bitmap img) {
		// A null bitmap, from a failed load or decode, leaves the view unchanged.
		if (img != null) {
			getImageView().setImageBitmap(img);
		}
	}

	/**
	 * Every call posts through the one initHandler, so onKeyDown and onDestroy cancel them all.
	 */
	public void initTimer() {
		// Each call adds another delayed post rather than replacing one, so several runs may be
		// pending. Once one has left, skipped makes the rest do nothing.
		if (!isBackKeyPressed) {
			// タイマー作動させる。
			if (initHandler == null) {
				initHandler = new Handler();
			}
			initHandler.postDelayed(splashHandler, IS_DELAY);
		}
	}

	private void createISAdView(String type) {
		ISAdView = new InterstitialAdView(this);
		ISAdView.setSlotName("ViewTwoFull");

		ISAdView.setAdListener(new AdView.AdListener() {
			// Closing the interstitial leaves at once, the same way as the skip button.
			public void onInterstitialDismissed(AdView adView) {
				try {
					if (getIntent() != null && getIntent().getIntExtra(IS_Activity_Resume, IS_Activity_Resume_Default_Value) != IS_Activity_Resume_Default_Value) {
						// 呼び出し元へ戻る
						ISActivity.this.setResult(IS_Activity_Resume_Back_Value);
						ISActivity.this.setSkipped(true);
						finish();
					} else {
						// 次のActivityへ遷移
						Intent it = new Intent(getApplication(), Class.forName(getISNextActivity()));
						it.putExtra(ISActivity.IS_Next_Activity_Name, ISActivity.this.ISNextActivity);
						it.putExtra(ISActivity.IS_Next_Activity_Bundle, ISActivity.this.ISNextBundle);
						startActivity(it);
						ISActivity.this.setSkipped(true);
						finish();
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}

			public void onFinishedLoadingView(AdView adView) {
			}

			public void onNoAdsAvailable(AdView adView) {
			}

			// Once the ad shows, the 10 second fallback is replaced by the usual 4 second display
			// timer.
			public void onAdVisible(AdView adView) {
				if (cancelHandler != null) {
					cancelHandler.removeCallbacks(splashHandler);
				}
				// IS分の時間をタイマーで設ける
				initTimer();
			}
		});
	}

	private void createMAdManager(String type) {
		// AdManager.start runs before the listeners are set. onResume and onDestroy later call
		// resume and stop on the same instance.
		mAdManager = AdManager.getInstance();

		mAdManager.start(this);
		mAdManager.setSyncListener(new AdManager.SyncListener() {
			/**
			 * Synchronizes with the AdManager Service when it's done.
			 */
			public void onSyncComplete() {

				// Sync completion cancels the 10 second fallback. If the activity has not yet left
				// through the field's splashHandler, ISAdView is detached from any parent and
				// prepare() is called; a false result falls back to the 4 second timer. A
				// NullPointerException here is only logged.
				if (cancelHandler != null) {
					cancelHandler.removeCallbacks(splashHandler);
				}

				try {
					if (splashHandler != null && !splashHandler.isStarted()) {
						// すでに表示しているViewを再表示させる。
						if (ISAdView.getParent() != null) {
							ViewGroup parent = (ViewGroup) ISAdView.getParent();
							parent.removeView(ISAdView);
						}

						boolean isPrepare = ISAdView.prepare();
						if (!isPrepare) {
							// 準備できなければタイマーで遷移
							initTimer();
						}
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}

			/**
			 * Signals when a sync operation has started.
			 */
			public void onSyncStarted() {

			}

			/**
			 * Signals when the sync operation failed.
			 */
			public void onSyncFailed(int errorCode) {

			}
		});

		mAdManager.setServiceListener(new AdManager.ServiceListener() {
			public void onServiceConnected() {
			}
		});
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onWindowFocusChanged(boolean) フォーカスに応じて広告の描画を決定
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		long delay = 0;
		// Runs on every focus change. Drawing happens only in portrait, before a skip, and once (the
		// image view is then set); in any other case, or if drawing throws, a fresh splashHandler
		// leaves at once.
		try {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			Scaler scaler = new Scaler(displayMetrics, this);
			// Scaler treats the screen as portrait when its height in pixels exceeds its width.
			if (scaler.isPortrait() && !isSkipped()) {
				if (getImageView() == null) {
					drawIS();
				}
				delay = IS_DELAY;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (AdClientException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A new splashHandler is used, so this path never sets the started flag of the field's
		// instance.
		if (delay == 0) {
			(new splashHandler()).run();
		}
	}

	private void setResultResumeShowBack() {
		// Sets the result without finishing.
		if (getIntent().getIntExtra(IS_Activity_Resume, IS_Activity_Resume_Default_Value) != IS_Activity_Resume_Default_Value) {
			// 呼び出し元へ戻る
			ISActivity.this.setResult(IS_Activity_Resume_Back_Value);
		}
	}

	/**
	 * ISを再表示する。
	 */
	public static void onResume(Activity activity) {
		// Starts this activity for result with request code 1 and resume value 1, so its exits
		// return result 2 instead of starting the next activity. SINGLE_TOP avoids a new instance
		// when one is already on top, and any exception is logged.
		try {
			Intent intent = new Intent(activity, ISActivity.class);
			intent.putExtra(IS_Activity_Resume, IS_Activity_Resume_Start_Value);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivityForResult(intent, IS_Activity_Resume_Show);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
