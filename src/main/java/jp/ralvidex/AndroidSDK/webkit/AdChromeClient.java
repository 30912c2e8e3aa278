/*
 * Empty WebChromeClient subclass, so every chrome callback keeps WebChromeClient's default
 * behaviour.
 */
package jp.ralvidex.AndroidSDK.webkit;

import android.webkit.WebChromeClient;

public class AdChromeClient extends WebChromeClient
{
}
