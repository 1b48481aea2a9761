/*
 * Shows a web page in a full-screen WebView with JavaScript enabled, choosing the page from the
 * "webviewtag" intent extra; links stay in the same view and the back key closes the screen.
 */
package com.mellabex.youme.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mellabex.youme.R;
import com.mellabex.youme.config.PJ_StaticConfig;

public class WebViewActivity extends Activity {

	private String webviewTag;

	private WebView webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);

		webview = (WebView) findViewById(R.id.wv);
		webview.getSettings().setJavaScriptEnabled(true);
		// The launching intent must carry extras holding "webviewtag"; only "useragreement" loads
		// a page, and any other value leaves the view empty.
		webviewTag = getIntent().getExtras().getString("webviewtag");
		if (webviewTag.equals("useragreement")) {
			webview.loadUrl(PJ_StaticConfig.YOUME_URL_USER_AGREEMENT);
		} 

		webview.setWebViewClient(new HelloWebViewClient());

	
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}  

	 /*监听手机返回键*/
     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
          // Back closes the activity outright rather than stepping back through page history.
          if (keyCode == KeyEvent.KEYCODE_BACK) {
             /*点击返回键要执行的操作 */
               finish();
               return true;
           }
          return super.onKeyDown(keyCode, event);
     }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		webview.removeAllViews();
		webview.destroy();
	}
}
