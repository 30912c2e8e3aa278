/*
 * Checked exception signalling an ad payload that could not be parsed.
 */
package jp.ralvidex.AndroidSDK;

public class AdClientException extends Exception {
	private static final long serialVersionUID = -1987325965345436437L;

}
