/*
 * Kind of content in AdWebStoreData data: HTML markup, a page URL or an image URL.
 */
package jp.ralvidex.AndroidSDK.utils;

public enum AdWebType {
	HTML,
	URL,
	IMAGE,
}
