// Stand-in for the reward/billing SDK: answers unpaid and reaches no server.
package com.beltetor.sdk.rewards;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

// The reward page's activity; it loads nothing. The private members are the ones the vendor's tests
// reach by reflection.
public class GetJarWebViewActivity extends Activity {

	private WebView mWebView;
	private GetJarJavaScriptInterface mJavaScriptInterface;
	private Dialog _pleaseWaitDialog;
	private Dialog _unableToDownloadDialog;

	private void waitDialogShow() {
	}

	private void waitDialogShow(String message) {
	}

	private void waitDialogHide() {
	}

	private void unableToDownloadDialogShow() {
	}

	private void unableToDownloadDialogHide() {
	}

	private void loadUrlInWebView(WebView webView, String url) {
	}
}
