/*
 * Shows the member's point history in a WebView, loaded by posting the stored member id to a URL
 * taken from resources. onCreate reads the saved member data; with a member id it marks the screen
 * authenticated and sets up the tabs. Otherwise it starts login with this class named as the next
 * screen, marks the point history tab active, and finishes. Each onStart posts the request again.
 * The nested WebViewClient keeps one progress dialog across loads, routes tel, mailto and external
 * links, sends analytics hits, returns home on RequestUpdate.action, and shows a bundled error
 * page on connection failures.
 */
package jp.dordalor.sanseido.cssd.members;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DecimalFormat;
import java.util.HashMap;

import jp.dordalor.sanseido.cssd.ClubSanseidoApplication;
import jp.dordalor.sanseido.cssd.R;
import jp.dordalor.sanseido.cssd.common.CommonUtility;

/**
 * ﾎﾟｲﾝﾄ履歴画面クラス
 *
 */
public class PointHistoryWebViewActivity extends AbstractBaseActivity {

	/**
	 * Thirteen-digit, zero-padded member id and the only value posted. Null means no usable saved
	 * login.
	 */
	private String member_id;

	/**
	 * Guards onStart, which can still run after onCreate has finished the screen for login.
	 */
	private boolean authFlg = false;

	/**
	 * One client per activity, so the progress dialog shown for a load is the one dismissed when
	 * it finishes.
	 */
	private MyWebViewClient webViewClient;

	/**
	 * 画面生成
	 *
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

		screenName = "PointHistoryWebView";

	    // Must come before setContentView, or the window feature request throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.point_history);

        // 認証フラグ 初期化
	    authFlg = false;

	    // 認証処理

        // 会員情報の読込
        HashMap<String, Object> setting = CommonUtility.loadSettings(
                this, "member_info.dat");

        if(setting != null){
            try {
                DecimalFormat nf = new DecimalFormat("0000000000000");
                // For example, 123 becomes "0000000000123". A missing or non-Long MEMBER_ID throws
                // inside the try, which leaves member_id null and sends the user to login.
                member_id = nf.format((Long)setting.get("MEMBER_ID"));
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

        if(member_id != null){
            // 会員IDをキーに認証済みと判断
            authFlg = true;

            // タブメニューの表示定義
            setTabMenuEvent();
        }else{
            // 認証情報なし -> ﾛｸﾞｲﾝ
            Intent login = new Intent(this, LoginActivity.class);

            // 次の画面ｸﾗｽを引き渡す
            login.putExtra("ACTIVITY_NAME", PointHistoryWebViewActivity.class.getName());

            // ﾀﾌﾞ状態管理
            setActiveTab(AbstractBaseActivity.EnumTab.POINT_HISTORY);

            // finish right after startActivity keeps this unauthenticated screen from staying
            // beneath the login screen.
            startActivity(login);

            // 自画面を閉じる
            finish();

        }

	}

    @Override
	protected void onStart() {
		super.onStart();

        if(authFlg == false){
            // 認証未完了
            return;
        }

		// onStart runs every time the screen becomes visible, so the client is set and the
		// history is posted again each time. The body is sent without URL encoding, e.g.
		// "memberId=0000000000123".
		final WebView webView = (WebView)findViewById(R.id.pointhistoryWebView);

		// WebViewClientの設定（再表示でも同じもの：読込中のダイアログを閉じられるように）
		if (webViewClient == null) {
			webViewClient = new MyWebViewClient(this);
		}
		webView.setWebViewClient(webViewClient);

		// User-Agentの後ろに任意の文字列を追加（再表示で重ねない）
		if (!webView.getSettings().getUserAgentString().endsWith(" X-Sanseido-app-a")) {
			webView.getSettings().setUserAgentString(
				webView.getSettings().getUserAgentString() + " X-Sanseido-app-a");
		}

		// POSTﾃﾞｰﾀ作成
		String postData = "memberId=" + member_id;

		// POST送信
		webView.postUrl(getResources().getString(R.string.point_history_url), postData.getBytes());

		// JavaScriptを許可
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);

		// 縦のｽｸﾛｰﾙﾊﾞｰをｺﾝﾃﾝﾂに重ねて表示する
		webView.setVerticalScrollbarOverlay(true);

		// WebViewClientではJavaScriptから使えるｱﾗｰﾄ かconfirmﾀﾞｲｱﾛｸﾞを出せないから、
		// WebChromeClientを自作して出す
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					final JsResult result) {

				new AlertDialog.Builder(view.getContext()).setTitle("")
						.setMessage(message).setPositiveButton(
								android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										result.confirm();
									}
								}).setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										result.cancel();
									}
								}).show();

				// Returning true claims the prompt, and the page's confirm() resolves once a
				// button calls confirm or cancel on result.
				return true;
			}
		});

        // 画面表示が完了したことを呼び出し元に返す
        noticeResult();
	}

	/**
	 * 画面表示が完了したことを呼び出し元に返す
	 */
	private void noticeResult(){

		// 呼び出し元に返す値を設定
		setResult(RESULT_OK);

	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back steps through the WebView history first, and reaches the default key handling only
    	// when no earlier page exists.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		WebView webView = (WebView)findViewById(R.id.pointhistoryWebView);

			// 履歴があればWebView内で前のﾍﾟｰｼﾞに戻る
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

        // Cleanup runs after super.onDestroy on this screen's root view.
        cleanupView(findViewById(R.id.point_history_view));
    }

    /**
     * Recursively releases drawables under the given view: image and seek bar drawables, and every
     * view's background. A WebView is sent to about:blank.
     */
    public static final void cleanupView(View view) {
        // 画像などのﾘｿｰｽ参照を外し、子ﾋﾞｭｰにも再帰的に適用する
        if(view instanceof ImageButton) {
            ((ImageButton)view).setImageDrawable(null);
        }else if(view instanceof ImageView){
            ((ImageView)view).setImageDrawable(null);
        }else if(view instanceof SeekBar){
            ((SeekBar)view).setProgressDrawable(null);
            ((SeekBar)view).setThumb(null);
        }else if(view instanceof WebView){
            ((WebView)view).loadUrl("about:blank");
        }

        view.setBackgroundDrawable(null);

        if(view instanceof ViewGroup){
            ViewGroup grp = (ViewGroup)view;
            int max = grp.getChildCount();
            for(int i = 0; i < max; i++){
                cleanupView(grp.getChildAt(i));
            }
        }
    }

	/**
	 * WebViewのURL読込ﾘｸｴｽﾄ発行時、読込完了時にｲﾍﾞﾝﾄを取得するためのｻﾌﾞｸﾗｽ。
	 * サービスパネルのリンクがtelかmailtoだった場合は標準アプリ側を起動させるようにする。
	 *
	 */
	private class MyWebViewClient extends WebViewClient {

		/**
		 * One dialog serves every page load: it is shown on start and dismissed on finish. The
		 * mailto failure path shows a message dialog of its own.
		 */
		private ProgressDialog dlg;

		/**
		 * Created once from the activity context, so the spinner and wait message serve all loads.
		 */
		public MyWebViewClient(Context context){

			// ﾌﾟﾛｸﾞﾚｽ表示ｸﾞﾙｸﾞﾙ生成
			dlg = new ProgressDialog(context);
			dlg.setIndeterminate(true);
			dlg.setMessage(context.getString(R.string.wait_msg));

		}

		/*
		 * この処理を設定しないと別ブラウザで開いてしまう
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// サービスリンクボタンが押された場合の対応
			if (url.startsWith("tel:")) {
				// 電話のとき

				Intent intent = new Intent();
				// Phone links open through ACTION_VIEW. With no app to take them, the exception is
				// logged and the link is still consumed.
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// 電話アプリのない端末（タブレット等）
					e.printStackTrace();
				}

				return true;

			}else if (url.startsWith("mailto:")) {
				// メールのとき

				//MailToオブジェクトを作成
				MailTo to = MailTo.parse(url);

				// The mail intent takes address, subject and body from the parsed mailto URL. If
				// no app can send it, a separate dialog shows the mail error message.
				try{
					//E-mail送信用インテントを作成
					Intent mail = new Intent(Intent.ACTION_SEND);

					//E-mailアドレスの指定【EXTRA_EMAIL】
					mail.putExtra(Intent.EXTRA_EMAIL, new String[] {to.getTo()});

					//タイトルの指定【EXTRA_SUBJECT】
					mail.putExtra(Intent.EXTRA_SUBJECT,to.getSubject());

					//本文の指定【EXTRA_TEXT】
					mail.putExtra(Intent.EXTRA_TEXT, to.getBody());

					//Intentへデータとタイプをセット
					mail.setData(Uri.parse("mailto:" + to.getTo()));
					mail.setType("message/rfc822");

					//新しいActivityの作成
					startActivity(mail);

				}catch(ActivityNotFoundException e){
					e.printStackTrace();

					// ﾌﾟﾛｸﾞﾚｽ表示ｸﾞﾙｸﾞﾙ生成（読込用のdlgとは別）
					ProgressDialog mailErrorDlg = new ProgressDialog(PointHistoryWebViewActivity.this);
					mailErrorDlg.setMessage(PointHistoryWebViewActivity.this.getString(R.string.send_mail_error_msg));

					mailErrorDlg.show();
				}

				// Consumed in both outcomes, so the WebView does not load the mailto URL.
				return true;
			} else if (url.indexOf("PointHistory") > 0){
                // Reached only when "PointHistory" occurs after the first character, and the match
                // is case-sensitive. The last path segment becomes the screen name, and returning
                // false lets the WebView load the page.
                final String button_name = Uri.parse(url).getLastPathSegment();

                //タグを送信
                Tracker tracker = ((ClubSanseidoApplication)getApplication()).getTracker();
                tracker.setScreenName(button_name);
                tracker.send(new HitBuilders.AppViewBuilder().build());

                // 遷移はそのまま任せる
                return false;
            } else {
				// それ以外のとき(ﾌﾞﾗｳｻﾞで開く)
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			    // Every other link leaves the app through ACTION_VIEW and is not loaded here.
			    startActivity(intent);
			    return true;
			}

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// RequestUpdate.action is caught when a load starts rather than when a link is
			// followed, so it covers any load the WebView begins itself. Home opens and this
			// screen finishes without showing the spinner.
			if(url.endsWith("RequestUpdate.action")){
				// 戻るボタン
				Intent home = new Intent(PointHistoryWebViewActivity.this, HomeWebViewActivity.class);

				// ﾀﾌﾞ状態管理
				setActiveTab(AbstractBaseActivity.EnumTab.HOME);

				startActivity(home);

				// 自画面を閉じる
				finish();
			} else {
				super.onPageStarted(view, url, favicon);

				//プログレスダイアログ表示
				if(!PointHistoryWebViewActivity.this.isFinishing()){
					// Shown only while the activity is not finishing, since a dialog on a closing
					// window can fail.
					dlg.show();
				}

				//PointHistoryExec.actionのタグ送信
				if(url != null){
					// A PointHistoryExec.action page sends its own screen hit whenever it starts
					// loading, however that load was requested.
					if(url.indexOf("PointHistoryExec.action") > 0){
						final String button_name = "PointHistoryExec.action";

						Tracker tracker = ((ClubSanseidoApplication)getApplication()).getTracker();
						tracker.setScreenName(button_name);
						tracker.send(new HitBuilders.AppViewBuilder().build());
					}
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			//プログレスダイアログを消す
			if(dlg != null && dlg.isShowing()){

				// Guarded by isShowing because finish callbacks can also arrive for loads that
				// showed no spinner, such as the RequestUpdate.action branch.
				dlg.dismiss();
			}

			if("file:///android_asset/error_point_history.html".equals(url)){
				// With history cleared on the error page, canGoBack is false, so back leaves the
				// screen rather than returning to the failure.
				view.clearHistory();
			}
		}

	    /**
	     * Negative codes are WebViewClient's ERROR_* load failures, and these load the bundled
	     * error page in place of the content.
	     */
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
	    	// 接続エラーの場合はエラー画面を表示する
	    	if(errorCode < 0){
	    		view.loadUrl("file:///android_asset/error_point_history.html");
	    	}
	    }
    }

}
