/*
 * Shows a web page whose address and title come from the starting intent's "img_url" and "title"
 * extras, with JavaScript and the HTML5 application cache turned on. An empty or absent address
 * closes the screen at once. The back key steps through the WebView history before closing, and
 * the progress bar is hidden shortly after a page finishes.
 */
package com.hs8090.ssm.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.hs8090.ssm.R;

// 加载Web页面
public class WebViewActivity extends BaseDialogAct {

	private static final String TAG = "com.hs8090.ssm.ui.WebViewActivity";
	private WebView mWebView;
	private ProgressBar mProgressBar;

	@Override
	public int getLayoutId() {
		return R.layout.act_webview;
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {
	}

	@Override
	public void confRsult(Message msg) {
	}

	@Override
	public void switchImage(int index) {
	}

	@Override
	public void backClick(View view) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBGDraw(R.drawable.actionbar);

		String url = "";
		// If reading the extras throws, url stays empty and the check below closes the screen.
		try {
			url = getIntent().getStringExtra("img_url");
			String title = getIntent().getStringExtra("title");

			setTitleMSG(title);

		} catch (Exception e) {
			e.printStackTrace();
		}

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.setWebViewClient(new HelloWebViewClient());
		mWebView.setWebChromeClient(new WebChormeClient());
		mWebView.setHorizontalScrollBarEnabled(false);// 水平不显示
		mWebView.setVerticalScrollBarEnabled(false); // 垂直不显示

		mWebView.getSettings().setJavaScriptEnabled(true);

		// 开启 Application H5 Caches 功能
		mWebView.getSettings().setAppCacheEnabled(true);

		if (url != null && !"".equals(url))
			mWebView.loadUrl(url);
		else {
			finish();
			Log.e(TAG, "url 是空");
		}

	}

	// KEYCODE_BACK 返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:

			// Back pages through the visited history first and closes the screen only when no
			// history is left.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		// Returning true consumes the back key, so the default handling does not also close the
		// activity.
		return true;
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning false lets the WebView load link targets itself instead of handing them to
			// another app.
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Hides the bar 100 ms after the page finishes; the Handler is bound to the main
			// thread that calls onPageFinished.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mProgressBar.setVisibility(View.GONE);
				}
			}, 100);

		}

	}

	private class WebChormeClient extends WebChromeClient {
	}

}
