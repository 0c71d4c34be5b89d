/*
 * Shows a campaign page in a WebView. Links to the campaign URL stay inside the view, and every
 * other link goes to an external browser. onCreate attaches a custom WebViewClient and a
 * WebChromeClient to the view. The client shows a progress dialog from page start to page finish,
 * answers HTTP auth with credentials from string resources, and swaps in a bundled error page when
 * a load fails. The back key walks the WebView history first, and onDestroy blanks the WebView and
 * drops drawables across the whole layout tree.
 */
package jp.dordalor.sanseido.cssd.members;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jp.dordalor.sanseido.cssd.ClubSanseidoApplication;
import jp.dordalor.sanseido.cssd.R;

/**
 * 
 * キャンペーンのＷＥＢ表示を制御するクラス
 * 
 */
public class CampaignWebViewActivity extends AbstractBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* 1.画面名設定 */
		this.screenName = "CampaignWebView";

		// The no-title feature must be requested before setContentView; requesting it afterwards
		// makes the framework throw.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.campaign);

		// Webviewの作成
		WebView webView = (WebView) findViewById(R.id.campaignWebView);

		// WebViewClientの作成
		WebViewClient webViewClient = new MyWebViewClient(this);
		// The client is set before loadUrl, so the first load already goes through its progress
		// dialog, URL filtering and error page handling.
		webView.setWebViewClient(webViewClient);

		// ユーザーエージェント付加
		String userAgent = webView.getSettings().getUserAgentString();
		// Keeps the device's default agent string and appends a fixed token to it, so every
		// request from this view carries both.
		webView.getSettings().setUserAgentString(userAgent + " X-Sanseido-app-a");

		// Webviewの呼び出し
		webView.loadUrl(getResources().getString(R.string.campaign_url));

		// js許可
		webView.getSettings().setJavaScriptEnabled(true);

		// スクロールバーをページの前に表示
		webView.setVerticalScrollbarOverlay(true);

		// Webview confirm対応
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				// Returning true below tells the WebView that this code will settle the JsResult.
				// Each button therefore calls confirm or cancel, and the page's confirm() waits
				// until one of them runs.
				new AlertDialog.Builder(view.getContext()).setTitle("").setMessage(message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						}).show();
				return true;
			};
		});

		/* 2.画面遷移共通メニュー処理 */
		setTabMenuEvent();
	}

	/**
	 * 戻るキーが押された時、WebViewに履歴があれば前のページに戻ります。
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the back key is intercepted. When the WebView has no history, the key falls through
		// to super, which closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			WebView webView = (WebView) findViewById(R.id.campaignWebView);

			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Starts at the layout root, so every WebView and image below it is reached by the
		// recursive cleanup.
		View parent = findViewById(R.id.campaign_view);
		cleanupView(parent);
	}

	/**
	 * Clears image and SeekBar drawables, sends any WebView to about:blank, and clears the
	 * background. It then recurses depth first into each child of a ViewGroup.
	 */
	public static final void cleanupView(View view) {

		// Viewに設定されたprivateな既存の画像を開放する
		if (view instanceof ImageButton) {
			((ImageButton) view).setImageDrawable(null);
		} else if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		} else if (view instanceof SeekBar) {
			((SeekBar) view).setProgressDrawable(null);
			((SeekBar) view).setThumb(null);
		} else if (view instanceof WebView) {
			((WebView) view).loadUrl("about:blank");
		}

		// 背景に設定されたprivateな既存の画像を開放する
		view.setBackgroundDrawable(null);

		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			int size = vg.getChildCount();
			for (int i = 0; i < size; i++) {
				cleanupView(vg.getChildAt(i));
			}
		}
	}

	/**
	 * 
	 * WebViewClientクラス
	 * 
	 */

	private class MyWebViewClient extends WebViewClient {

		/**
		 * One dialog per client, reused for every page load: shown in onPageStarted and dismissed
		 * in onPageFinished.
		 */
		private ProgressDialog dlg;

		/** コンストラクタ */
		public MyWebViewClient(Context context) {
			super();

			dlg = new ProgressDialog(context);
			dlg.setIndeterminate(true);
			dlg.setMessage(context.getString(R.string.wait_msg));

		}

		/**
		 * Answers every auth challenge with the same resource credentials, whatever the host or
		 * realm.
		 */
		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

			/* Basic認証 */
			handler.proceed(getResources().getString(R.string.auth_user), getResources().getString(R.string.auth_pass));
		}

		// キャンペーンURLかどうかをチェックします
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Only an exact string match with the campaign URL stays in the WebView. The same
			// address with a trailing slash, a query or a fragment does not match and goes to the
			// browser.
			if (url.equals(getResources().getString(R.string.campaign_url))) {

				// The analytics screen name is the URL's last path segment; for example, a URL
				// ending in /campaign/index.html is reported as "index.html".
				String activityName = Uri.parse(url).getLastPathSegment();
				// GoogleAnalyticsトラッキングクラス
				Tracker mTracker = ((ClubSanseidoApplication) getApplication()).getTracker();

				mTracker.setScreenName(activityName);
				mTracker.send(new HitBuilders.AppViewBuilder().build());

				// False lets the WebView load the page itself.
				return false;

			} else {

				// 他のURLの場合はデフォルトブラウザで表示
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				// True stops the WebView from loading the URL, since the intent has already handed
				// it to another app.
				return true;
			}
		}

		// WebViewの画面読込み処理開始時に呼び出されます
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			/* プログレスダイアログ処理 */
			if (!isFinishing()) {
				// Skips the dialog while the activity is finishing, when its window may already be
				// going away.
				dlg.show();
			}
		}

		// WebViewの画面読込み処理が終了時に呼び出されます
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			/* プログレスダイアログ処理 */
			if (dlg != null && dlg.isShowing()) {
				dlg.dismiss();
			}

			// Clearing history on the error page makes canGoBack false there, so back closes the
			// screen instead of stepping to the failed page.
			if ("file:///android_asset/error_campaign.html".equals(url)) {
				view.clearHistory();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The WebViewClient ERROR_* constants are negative (for example, host lookup or
			// timeout), so only those failures switch to the bundled error page.
			if (errorCode < 0)
				view.loadUrl("file:///android_asset/error_campaign.html");
		}

	}

}
