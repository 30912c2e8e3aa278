/*
 * Hosts one banner ad inside a LinearLayout and starts loading it when constructed. prepareAd runs
 * on an AsyncTask thread: it checks orientation, sends an AdClient request and builds an AdCommand
 * from the JSON. onPostExecute then posts displayAd to the UI thread, which adds the command's
 * view or a default ad. downloadPermission stays false while a load is in flight, so reloadAd
 * can't start a second one. The delegate's start, finish and fail callbacks run on the background
 * thread.
 */
package jp.ralvidex.AndroidSDK;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.io.IOException;

import jp.ralvidex.AndroidSDK.adcommand.Default;

import org.json.JSONObject;

public class AdView extends LinearLayout {
	/**
	 * Sent as sz on every request.
	 */
	private static final String SZ_CODE = "320x50";
	private View adView;
	private AdCommand adCommand = null;
	private boolean displayDefault = false;
	private Context targetContext = null;
	private Handler _handler = null;
	private Scroller _scroller = null;
	private boolean downloadPermission = true;
	private String afid = null;

	private boolean usePortraitCheck = true;
	private AdDelegateInterface delegate = null;

	/**
	 * Only network and parsing run off the UI thread; the Boolean result is unused, and all view
	 * changes wait for onPostExecute.
	 */
	class asyncDrawAd extends AsyncTask<Context, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Context... params) {
			// assuming params[] is only array of Context.
			AdView.this.prepareAd(params[0]);

			return null;
		}

		@Override
		protected void onPreExecute() {
			AdView.this.downloadPermission = false;
		}

		@Override
		protected void onPostExecute(Boolean dummy) {
			super.onPostExecute(null);
			// Posting moves displayAd to a later turn of the UI message queue; permission is
			// restored only after the ad view has been added.
			Handler hnd = new Handler();
			hnd.post(new Runnable() {
				@Override
				public void run() {
					AdView.this.displayAd();
					AdView.this.downloadPermission = true;
				}
			});
		}
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);

		this._handler = new Handler();
		this._scroller = new Scroller(context);
	}

	public AdView(Context context) {
		super(context);
		this.init(context);

		this._handler = new Handler();
		this._scroller = new Scroller(context);
	}

	/**
	 * Both constructors call this, so each AdView starts fetching as soon as it is created.
	 */
	protected void init(Context context) {
		this.setTargetContext(context);
		this.drawAd(this.getTargetContext());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	private void drawAd(Context context) {
		AdView.asyncDrawAd task = new AdView.asyncDrawAd();
		task.execute(context);
	}

	/**
	 * Passes an empty banner id, whereas displayAd passes the afid.
	 */
	protected void adCommandPrepare() {
		if (this.adCommand != null) {
			this.adCommand.prepare("");
		}
	}

	protected void dismiss() {
		if (this.adCommand != null) {
			this.adCommand.dismiss();
		}
	}

	/**
	 * Ignored while a load is running; otherwise it removes the shown view first, so only one ad
	 * view is ever attached.
	 */
	public void reloadAd() {
		if (downloadPermission) {
			View currentAd = this.getAdView();
			if (currentAd != null) {
				this.removeView(currentAd);
			}
			this.setAdView(null);

			this.drawAd(this.getTargetContext());
		}
	}

	/**
	 * Advances any scroll started on the exposed Scroller, redrawing each frame until the scroll
	 * ends.
	 */
	@Override
	public void computeScroll() {
		if (_scroller.computeScrollOffset()) {
			scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * Landscape hides and portrait shows the current ad view; other orientations leave it
	 * unchanged.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (this.getAdView() != null) {
				this.getAdView().setVisibility(View.GONE);
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (this.getAdView() != null) {
				this.getAdView().setVisibility(View.VISIBLE);
			}
		}
	}

	private class isNotPortraitException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * When the portrait check is on, context must be an Activity. A non-portrait screen ends the
	 * load with no command and displayDefault false, so nothing is shown. IO or payload failures
	 * set displayDefault, so displayAd falls back to the default ad.
	 */
	private void prepareAd(Context context) {
		MetaData metaData;
		try {
			this.adCommand = null;
			if (AdEnvironment.canUseAdClient()) {
				this.displayDefault = false;
				if (this.isUsePortraitCheck()) {
					DisplayMetrics dm = new DisplayMetrics();
					((Activity) context).getWindowManager()
							.getDefaultDisplay().getMetrics(dm);
					Scaler scaler = new Scaler(dm, context);
					if (!scaler.isPortrait()) {
						throw new isNotPortraitException();
					}
				}
				// The afid is read from metadata only once, then kept for later loads.
				if (this.getAfid() == null) {
					metaData = new MetaData(context);
					this.setAfid(metaData.getAfid());
				}
				AdClient client = new AdClient(this.getAfid(),
						AdEnvironment.getSid(context));
				client.setUrl(context.getPackageName());
				// The IS flag switches tile to "2" for this one request and is then cleared. The
				// stored ord is cleared too, so each load sends a newly generated ord.
				if (AdEnvironment.getISFlag(context)) {
					client.setTile("2");
				}
				AdEnvironment.setISFlag(false, this.getContext());
				client.setOrd(AdEnvironment.getOrd(context));
				AdEnvironment.setOrd(null, this.getContext());

				if (this.hasDelegate()) {
					this.getDelegate().onStartLoad(this);
				}

				JSONObject adData = client.load(AdView.SZ_CODE);

				if (this.hasDelegate()) {
					this.getDelegate().onFinishLoad(this);
				}

				AdCommand command = AdCommandFactory.create(context, adData,
						this, this._handler);

				this.adCommand = command;
			}
		} catch (IOException e) {
			this.displayDefault = true;
			if (this.hasDelegate()) {
				this.getDelegate().onFailLoad(this);
			}
		} catch (AdClientException e) {
			this.displayDefault = true;
			if (this.hasDelegate()) {
				this.getDelegate().onFailLoad(this);
			}
		} catch (isNotPortraitException e) {
			this.adCommand = null;
		}
	}

	/**
	 * prepare is called only after the view is attached and onAppear has fired; a command with no
	 * view reports onDisappear instead.
	 */
	private void displayAd() {
		if (this.adCommand != null) {
			View view = this.adCommand.getAdView();

			if (view != null) {
				this.addView(view);
				this.setAdView(view);
				if (this.hasDelegate()) {
					this.getDelegate().onAppear(this);
				}
				this.adCommand.prepare(this.afid);
			} else {
				if (this.hasDelegate()) {
					this.getDelegate().onDisappear(this);
				}
			}
		} else if (this.displayDefault) {
			this.loadDefaultAd();
		}
	}

	/**
	 * Adds a Default command's view without any delegate callback.
	 */
	protected void loadDefaultAd() {
		Log.d("GlamAd", "LOAD_DEFAULT_AD");
		AdCommand command = new Default(this.getContext());
		View view = command.getAdView();
		this.addView(view);
		this.setAdView(view);
	}

	public void setAdView(View adView) {
		this.adView = adView;
	}

	public View getAdView() {
		return adView;
	}

	public void setTargetContext(Context targetContext) {
		this.targetContext = targetContext;
	}

	public Context getTargetContext() {
		return targetContext;
	}

	public void setAfid(String afid) {
		this.afid = afid;
	}

	public String getAfid() {
		return this.afid;
	}

	public Scroller getScroller() {
		return this._scroller;
	}

	public void setUsePortraitCheck(boolean usePortraitCheck) {
		this.usePortraitCheck = usePortraitCheck;
	}

	public boolean isUsePortraitCheck() {
		return usePortraitCheck;
	}

	public void setDelegate(AdDelegateInterface delegate) {
		this.delegate = delegate;
	}

	public AdDelegateInterface getDelegate() {
		return delegate;
	}

	public boolean hasDelegate() {
		return (this.getDelegate() != null);
	}

}
