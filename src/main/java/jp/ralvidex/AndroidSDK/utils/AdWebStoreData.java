package jp.ralvidex.AndroidSDK.utils;

import java.io.Serializable;

/**
 * Serializable so it can travel as an Intent extra to AdWebActivity.
 */
public class AdWebStoreData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private AdWebType type;
	private String data;
	/**
	 * Fixed at construction; there is no setter.
	 */
	private final boolean withBrowserButton;
	private String bgColor;
	
	/* useClick クリックバックを行う場合はtrue */
	private boolean useClick = false;
	/**
	 * Defaults are no click-back and a null click URL until the setters are used.
	 */
	private String clickURL = null;
	private boolean toolBarShow;
	/**
	 * Defaults to 0 when setInterval is never called.
	 */
	private long interval = 0;

	/* 当初表示を広告にするか */
	private boolean expand_initial = false;

	/**
	 * Every setter returns this, so calls can be chained, as StandardBanner does with
	 * setExpandInitial.
	 */
	public AdWebStoreData(AdWebType type, String data, boolean withBrowserButton, String bgColor, boolean toolBarShow) {
		this.type = type;
		this.data = data;
		this.withBrowserButton = withBrowserButton;
		this.bgColor = bgColor;
		this.toolBarShow = toolBarShow;
	}
	/**
	 * @return useClick
	 */
	public boolean getUseClick() {
		return useClick;
	}
	/**
	 * @param useClick the useClick to set
	 */
	public AdWebStoreData setUseClick(boolean useClick){
		this.useClick = useClick;
		return this;
	}
	/**
	 * @return the clickURL
	 */
	public final String getClickURL() {
		return clickURL;
	}
	/**
	 * @param clickURL the clickURL to set
	 */
	public AdWebStoreData setClickURL(String clickURL) {
		this.clickURL = clickURL;
		return this;
	}

	/**
	 * @return the type
	 */
	public AdWebType getType() {
		return type;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public AdWebStoreData setData(String data) {
		this.data = data;
		return this;
	}

	/**
	 * @return the data
	 */
	public String getData() {
		return data;
	}

	/**
	 * @return the withBrowserButton
	 */
	public boolean getWithBrowserButton() {
		return withBrowserButton;
	}

	/**
	 * @param bgColor
	 *            the bgColor to set
	 */
	public AdWebStoreData setBgColor(String bgColor) {
		this.bgColor = bgColor;
		return this;

	}

	/**
	 * @return the bgColor
	 */
	public String getBgColor() {
		return bgColor;
	}

	/**
	 * @return the toolBarShow
	 */
	public boolean isToolBarShow() {
		return toolBarShow;
	}

	/**
	 * @param interval
	 *            the interval to set
	 */
	public AdWebStoreData setInterval(long interval) {
		this.interval = interval;
		return this;

	}

	/**
	 * @return the interval
	 */
	public long getInterval() {
		return interval;
	}

	/**
	 * @param expand_initial the expand_initial to set
	 */
	public AdWebStoreData setExpandInitial(boolean expand_initial) {
		this.expand_initial = expand_initial;
		return this;

	}

	/**
	 * @return the expand_initial
	 */
	public boolean getExpandInitial() {
		return expand_initial;
	}
}
