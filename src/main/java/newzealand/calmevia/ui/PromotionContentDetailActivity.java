/*
 * Shows a promotion page in a WebView, taking the URL from the "promotion_detail_object" string
 * extra both at creation and when a new intent reaches an existing instance. Links open inside the
 * same WebView, a loading layout is visible from page start to page finish, and Back steps through
 * the WebView history before closing.
 */
package newzealand.calmevia.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.calmevia.util.ShakeManager;

public class PromotionContentDetailActivity extends BaseActivity {
	private WebView mWebView;
	private LinearLayout mLoadingLay;
	public static final String ENCODING = "UTF-8";
	private String mPromotionDetailUrl="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_content_detail);
		initViews();
		Intent mIntent=getIntent();
		initData(mIntent);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() in step with the intent that triggered the reload.
		this.setIntent(intent);
		initData(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ShakeManager.getInstance().initShakePhoneView(
				findViewById(R.id.promotion_content_detail), mContext);
	}
	
	private void initViews(){
		mLoadingLay=(LinearLayout)findViewById(R.id.loading_lay);
		mWebView=(WebView)findViewById(R.id.webview);
		setWebViewSetting(true);
	}
	
	private void setWebViewSetting(boolean isJavaScriptEnabled) {
		WebSettings mWebSettings = mWebView.getSettings();
		mWebSettings.setDefaultTextEncodingName("utf-8");
		mWebSettings.setJavaScriptEnabled(isJavaScriptEnabled);
	}
	
	private void initData(Intent mIntent) {
		initInteractiveData(mIntent);
	}

	private void initInteractiveData(Intent mIntent) {
		// An intent without extras leaves the current page as it is.
		if (mIntent != null && mIntent.getExtras() != null) {
			mPromotionDetailUrl = mIntent.getStringExtra("promotion_detail_object");
			loadWebViewContent();
		}
	}
	
	private void loadWebViewContent() {
		// A new client is installed before every load, replacing the previous one.
		setWebViewClientLoad();
		mWebView.loadUrl(mPromotionDetailUrl);
	}

	private void setWebViewClientLoad() {
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling the handler stops the load instead of proceeding past the SSL error.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the link here keeps navigation inside this WebView.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mLoadingLay.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				try {
					mLoadingLay.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back returns to earlier pages first and closes the activity only when there is no
			// history left.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			} else {
				finish();
				return false;
			}
		}
		return false;
	}
	
	public void finish(View v) {
		finish();
	}
}
