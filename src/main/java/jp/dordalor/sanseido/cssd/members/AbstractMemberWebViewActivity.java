/*
 * Shows a member-site page in a WebView, and each subclass supplies only the constructor
 * arguments. onCreate reads the saved member id and either marks the screen authorized or opens
 * the login screen and finishes. Each onStart configures the WebView and either posts the id or
 * loads the URL without one. MyWebViewClient decides which links stay in the WebView, shows a
 * progress dialog during loads, sends RequestUpdate.action to the home screen and swaps in the
 * error page after a connection error.
 */
package jp.dordalor.sanseido.cssd.members;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DecimalFormat;
import java.util.HashMap;

import jp.dordalor.sanseido.cssd.ClubSanseidoApplication;
import jp.dordalor.sanseido.cssd.R;
import jp.dordalor.sanseido.cssd.common.CommonUtility;

/**
 * 会員サイトのページを WebView で表示する画面の共通処理（購入履歴、スピード注文、スタンプ）.
 * ポイント履歴画面と同じ流れ：会員IDを POST し、tel/mailto は標準アプリ、サイト内リンクは WebView、
 * それ以外はブラウザで開き、RequestUpdate.action でホームへ戻り、通信エラーで共通のエラーページ（error.html）を表示する。
 */
abstract class AbstractMemberWebViewActivity extends AbstractBaseActivity {

	/**
	 * Holds the member id zero-padded to 13 digits. It stays null when no id is saved or the
	 * conversion fails.
	 */
	private String member_id;

	/**
	 * authFlg is set only in onCreate. onStart checks it so a screen that is already finishing
	 * toward login loads nothing.
	 */
	private boolean authFlg = false;

	/** 再表示でも同じ WebViewClient（読込中のダイアログを閉じられるように） */
	private MyWebViewClient webViewClient;

	/** 画面のレイアウト、ルートView（破棄時の解放用）、WebView */
	private final int layoutId;
	private final int rootViewId;
	private final int webViewId;

	/** POST先URLの文字列リソース */
	private final int urlId;

	/** WebView 内で開くリンクのURLに含まれる文字列 */
	private final String siteKeyword;

	/** ログインが必要か */
	private final boolean needsLogin;

	/** この画面のタブ */
	private final EnumTab tab;

	AbstractMemberWebViewActivity(String screenName, int layoutId, int rootViewId, int webViewId, int urlId,
			String siteKeyword, boolean needsLogin, EnumTab tab) {
		// screenName is a field inherited from the base activity.
		this.screenName = screenName;
		this.layoutId = layoutId;
		this.rootViewId = rootViewId;
		this.webViewId = webViewId;
		this.urlId = urlId;
		this.siteKeyword = siteKeyword;
		this.needsLogin = needsLogin;
		this.tab = tab;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);

		HashMap<String, Object> setting = CommonUtility.loadSettings(this, "member_info.dat");
		if (setting != null) {
			try {
				// For example, 123456789012L becomes 0123456789012. A missing key or a non-Long
				// value throws here, is caught, and leaves member_id null.
				member_id = new DecimalFormat("0000000000000").format((Long) setting.get("MEMBER_ID"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Screens built with needsLogin false open even without a member id.
		if (member_id != null || !needsLogin) {
			authFlg = true;
			setTabMenuEvent();
		} else {
			// 認証情報なし -> ﾛｸﾞｲﾝ、ﾛｸﾞｲﾝ後はこの画面へ戻る
			Intent login = new Intent(this, LoginActivity.class);
			// getClass() gives the concrete subclass, so login can come back to the right screen.
			login.putExtra("ACTIVITY_NAME", getClass().getName());
			setActiveTab(tab);
			startActivity(login);
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!authFlg) {
			return;
		}

		WebView webView = (WebView) findViewById(webViewId);
		if (webViewClient == null) {
			webViewClient = new MyWebViewClient();
		}
		webView.setWebViewClient(webViewClient);
		// onStart runs on every return to the screen, so the suffix is checked first to keep it
		// from being appended again.
		if (!webView.getSettings().getUserAgentString().endsWith(" X-Sanseido-app-a")) {
			webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " X-Sanseido-app-a");
		}
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollbarOverlay(true);
		// JavaScript の confirm() をダイアログで出す（WebChromeClient がないと confirm() は常に false）
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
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
				// Returning true tells the WebView that this dialog will settle the JsResult, and
				// each button confirms it or cancels it.
				return true;
			}
		});

		String url = getResources().getString(urlId);
		if (member_id != null) {
			// The body is form-encoded, for example memberId=0123456789012.
			webView.postUrl(url, ("memberId=" + member_id).getBytes());
		} else {
			// 未ログインで開ける画面は会員IDなしで表示する
			webView.loadUrl(url);
		}
		// setResult(RESULT_OK) is set only on the authorized path.
		setResult(RESULT_OK);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			WebView webView = (WebView) findViewById(webViewId);
			// Back first walks the WebView's history; the activity handles the key only when that
			// history is empty.
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		member_id = null;
		super.onDestroy();
		// The root view is passed to PointHistoryWebViewActivity's cleanupView only after
		// super.onDestroy.
		PointHistoryWebViewActivity.cleanupView(findViewById(rootViewId));
	}

	/**
	 * ページ遷移と読込みの状態を処理する WebViewClient.
	 */
	private class MyWebViewClient extends WebViewClient {

		/**
		 * One dialog per client. Because the client is kept across restarts, onPageFinished always
		 * dismisses the same dialog that onPageStarted showed.
		 */
		private ProgressDialog dlg;

		MyWebViewClient() {
			dlg = new ProgressDialog(AbstractMemberWebViewActivity.this);
			dlg.setIndeterminate(true);
			dlg.setMessage(getString(R.string.wait_msg));
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("tel:")) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					// 電話アプリのない端末（タブレット等）
					e.printStackTrace();
				}
				// Returning true stops the WebView from trying to load the tel: URL.
				return true;
			} else if (url.startsWith("mailto:")) {
				// MailTo splits the URL into address, subject and body, which become the send
				// intent's extras.
				MailTo to = MailTo.parse(url);
				try {
					Intent mail = new Intent(Intent.ACTION_SEND);
					mail.putExtra(Intent.EXTRA_EMAIL, new String[] {to.getTo()});
					mail.putExtra(Intent.EXTRA_SUBJECT, to.getSubject());
					mail.putExtra(Intent.EXTRA_TEXT, to.getBody());
					mail.setData(Uri.parse("mailto:" + to.getTo()));
					mail.setType("message/rfc822");
					startActivity(mail);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					// 読込用のdlgとは別のダイアログで知らせる
					ProgressDialog mailErrorDlg = new ProgressDialog(AbstractMemberWebViewActivity.this);
					mailErrorDlg.setMessage(getString(R.string.send_mail_error_msg));
					mailErrorDlg.show();
				}
				return true;
			} else if (url.indexOf(siteKeyword) > 0) {
				// サイト内のリンクは WebView で開き、画面名を送信する
				Tracker tracker = ((ClubSanseidoApplication) getApplication()).getTracker();
				// The screen name is the last path segment, so a link ending in
				// /list/Detail.action is tracked as Detail.action.
				tracker.setScreenName(Uri.parse(url).getLastPathSegment());
				tracker.send(new HitBuilders.AppViewBuilder().build());
				// Returning false lets the WebView load the in-site page itself.
				return false;
			} else {
				// それ以外はブラウザで開く
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The check runs at page start, so the update page is never shown before the screen
			// switches to home.
			if (url.endsWith("RequestUpdate.action")) {
				// 戻るボタン -> ホーム
				Intent home = new Intent(AbstractMemberWebViewActivity.this, HomeWebViewActivity.class);
				setActiveTab(EnumTab.HOME);
				startActivity(home);
				finish();
			} else {
				super.onPageStarted(view, url, favicon);
				// No dialog is shown for an activity that is already closing.
				if (!isFinishing()) {
					dlg.show();
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (dlg != null && dlg.isShowing()) {
				dlg.dismiss();
			}
			if ("file:///android_asset/error.html".equals(url)) {
				// Clearing history on the error page leaves back with nothing to go back to, so
				// the key then reaches the activity.
				view.clearHistory();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// 接続エラーの場合はエラー画面を表示する
			if (errorCode < 0) {
				// WebViewClient's ERROR_ constants are all negative, so this catches
				// connection-level failures.
				view.loadUrl("file:///android_asset/error.html");
			}
		}
	}
}
