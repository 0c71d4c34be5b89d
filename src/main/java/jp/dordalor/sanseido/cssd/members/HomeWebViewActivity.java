/*
 * Shows the home page in a WebView and routes links from that page to the WebView itself, to other
 * activities or to an outside app. onCreate reads member_info.dat once to set member_id and
 * authFlg. onStart then sets up the WebView, reuses one MyWebViewClient across restarts, and POSTs
 * the member ID to the home URL. MyWebViewClient decides where each URL goes in
 * shouldOverrideUrlLoading and onPageStarted, and shows a progress dialog from page start until
 * the page finishes. onDestroy clears member_id and walks the layout to drop drawables and blank
 * any WebView.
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

import java.text.DecimalFormat;
import java.util.HashMap;

import jp.dordalor.sanseido.cssd.R;
import jp.dordalor.sanseido.cssd.common.CommonUtility;

/**
 * ホームのアクティビティです。
 *
 */
public class HomeWebViewActivity extends AbstractBaseActivity {
	/**
	 * A zero-padded, thirteen-digit member ID. It is null when no settings were stored or
	 * formatting failed, and whether it is null decides authFlg.
	 */
	String member_id;
	/**
	 * True only when onCreate loaded member_id. It selects which redirect branch onPageStarted
	 * takes.
	 */
	private boolean authFlg=false;

	/**
	 * Kept across onStart calls, so the ProgressDialog shown by one instance is the same one
	 * onPageFinished dismisses after a restart.
	 */
	private MyWebViewClient webViewClient;
	
	/**
	 * アクティビティが最初に生成されたときに呼ばれます。
	 * @param savedInstanceState アクティビティが前回終了しているときの状態
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		screenName = "HomeWebView";
		
		// 画面レイアウトを読み込む
		setContentView(R.layout.home);
		authFlg=false;
		// A null result leaves member_id null, so the user is treated as logged out.
		HashMap<String, Object> member_info = CommonUtility.loadSettings(this, "member_info.dat");
		if (member_info != null) {
			try {
				// The pattern pads to thirteen digits: a stored 12345 becomes 0000000012345. A
				// missing or non-Long MEMBER_ID throws, is caught, and leaves member_id null.
				DecimalFormat df = new DecimalFormat("0000000000000");
				member_id = df.format((Long) member_info.get("MEMBER_ID"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (member_id != null) {
			authFlg=true;
		}
		setTabMenuEvent();

	}
	protected void onStart(){
		super.onStart();
		WebView webView = (WebView) findViewById(R.id.homeWebView);
		// Makes GoToHomeWnbViewActivity callable from page scripts under the name ErrorHome.
		webView.addJavascriptInterface(new GoToHomeWnbViewActivity(this), "ErrorHome");

		// ページ遷移を独自に処理する（再表示でも同じもの：読込中のダイアログを閉じられるように）
		if (webViewClient == null) {
			webViewClient = new MyWebViewClient(this);
		}
		webView.setWebViewClient(webViewClient);
		
		String ua = webView.getSettings().getUserAgentString();
		// Appends the app marker only once, so repeated onStart calls do not keep lengthening the
		// user agent.
		if (!ua.endsWith(" X-Sanseido-app-a")) {
			ua = ua + " X-Sanseido-app-a";
		}
		webView.getSettings().setUserAgentString(ua);

		// 未ログインでは会員IDは空
		String postData = "memberId=" + (member_id != null ? member_id : "");

		// WebViewでPOSTでURLを呼び出す
		webView.postUrl(getResources().getString(R.string.home2_url), postData.getBytes());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollbarOverlay(true);
		
		/**
		 * window.confirm対応
		 */
		webView.setWebChromeClient(new WebChromeClient() {
			// Replaces window.confirm with a native dialog. Returning true tells the WebView that
			// the answer will arrive later through result.confirm or result.cancel from the
			// buttons.
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				new AlertDialog.Builder(view.getContext()).setTitle("").setMessage(message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				}).show();
				return true;
			};
		});
		// Sets RESULT_OK on every start.
		noticeResult();
	}
	private void noticeResult() {
		setResult(RESULT_OK);
	}
	
	/**
	 * ページ読み込みと遷移を処理する WebViewClient クラス
	 */
	private class MyWebViewClient extends WebViewClient {
	    /**
	     * Built once from the activity context. onPageStarted shows it and onPageFinished
	     * dismisses it.
	     */
	    private ProgressDialog dlg;
	    
	    public MyWebViewClient(Context context) {
	        dlg = new ProgressDialog(context);
	        dlg.setIndeterminate(true);
	        dlg.setMessage(context.getString(R.string.wait_msg));
	    }
	    
	    @Override
	    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
	    	// Answers every HTTP auth challenge with the credentials from resources, whatever the
	    	// host or realm.
	    	handler.proceed(getResources().getString(R.string.auth_user), getResources().getString(R.string.auth_pass));
	    }
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {				
			// Home2 and HomePointDisplay actions load in place. The $ anchor means
			// ".../Home2.action" matches but ".../Home2.action?x=1" does not.
			if (url.matches(".*/(HomePointDisplay|Home2)\\.action$")) {
				return false;
			}
            // Each Login.action query variant opens its feature activity and finishes this one.
            // Returning false still lets the WebView begin that load.
            if(url.endsWith("Login.action?bookfavorite")){
                Intent intent=new Intent(HomeWebViewActivity.this,BooksFavoriteWebViewActivity.class);
                intent.putExtra("ACTIVITY_NAME",HomeWebViewActivity.class.getName());
                startActivity(intent);
                finish();
                return false;
            }
            if(url.endsWith("Login.action?stamp")){
                Intent intent=new Intent(HomeWebViewActivity.this,StampWebViewActivity.class);
                intent.putExtra("ACTIVITY_NAME",HomeWebViewActivity.class.getName());
                startActivity(intent);
                finish();
                return false;
            }
			// Any other link opens in an outside app. Returning true stops the WebView from
			// loading it.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    startActivity(intent);
			return true;
		}

	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    	// onPageStarted also sees the postUrl load and redirects. Book search starts in a new
	    	// task that clears the existing one, so this activity is not finished explicitly.
	    	if(url.endsWith("BookSearchInit.action")){
	    		Intent intent = new Intent(HomeWebViewActivity.this, BooksSearchWebViewActivity.class);
		    	setActiveTab(EnumTab.NONE);
		    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				return;
	    	}
	    	if(getResources().getString(R.string.campaign_url).equals(url) ){
	    		Intent intent = new Intent(HomeWebViewActivity.this, CampaignWebViewActivity.class);
	    		setActiveTab(EnumTab.NONE);
	    	    startActivity(intent);
	    	    finish();
	    	    return;
	    	}
	    	// Logged-in users go to the native Stamp or BookFavorite screens. Logged-out users who
	    	// reach Login.action get LoginActivity, with this class named so a successful login
	    	// returns here.
	    	if (authFlg) {
		    	if (url.endsWith("Stamp.action")) {
		    		Intent intent = new Intent(HomeWebViewActivity.this, StampWebViewActivity.class);
			    	setActiveTab(EnumTab.NONE);			    	
					startActivity(intent);
					finish();
					return;
				} else if (url.endsWith("BookFavorite.action")) {
					Intent intent = new Intent(HomeWebViewActivity.this, BooksFavoriteWebViewActivity.class);
					setActiveTab(EnumTab.NONE);
			    	startActivity(intent);
					finish();
					return;
				}
	    	} else if (!url.endsWith("Home2.action") && !url.equals("about:blank") && url.endsWith("Login.action")) {
	    		Intent intent = new Intent(HomeWebViewActivity.this, LoginActivity.class);
	    		intent.putExtra("ACTIVITY_NAME", HomeWebViewActivity.class.getName());
	    		startActivity(intent);
	    	}
	        
	        // Reached for every URL not redirected above, including the logged-out Login case. The
	        // isFinishing check keeps the dialog off a closing activity.
	        super.onPageStarted(view, url, favicon);
	        //progress表示
	        if (!isFinishing()) {
	            dlg.show();
	        }
	    }
	    
	    @Override
	    public void onPageFinished(WebView view, String url) {
	        super.onPageFinished(view, url);
	        
	        //progress非表示
	        if (dlg != null && dlg.isShowing()) {
	            dlg.dismiss();
	        }
	        
	        // Clearing history on the error page stops Back from returning to the page that
	        // failed.
	        if ("file:///android_asset/error_home.html".equals(url)) {
	            view.clearHistory();
	        }
	    }
	    
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	        // Negative codes are WebViewClient ERROR_* values such as host lookup or timeout
	        // failures. Any of them swaps in the bundled error page.
	        if (errorCode < 0) {
	            view.loadUrl("file:///android_asset/error_home.html");
	        }
	    }
	}
	
	
	/**
	 * Back キーに対応した WebView の処理（別アクティヴィティへの遷移を防ぐ）
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			WebView webView = (WebView) findViewById(R.id.homeWebView);
			// Back first steps through WebView history, and falls through to the activity only
			// when no history is left.
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * アクティビティが破棄されるときに呼ばれます。
	 */
	@Override
	protected void onDestroy() {
		member_id=null;
		super.onDestroy();
		// Releases drawables and WebView content across the whole home layout.
		cleanupView(findViewById(R.id.home_view));
	}
	/**
     * 個々のViewから画像フラグをクリアします。
     * @param v Viewオブジェクト
     */
    public static final void cleanupView(View v) {
    	// Bitmap の割当解除を行う
    	if (v instanceof ImageButton) {
    		((ImageButton)v).setImageDrawable(null);
    	} else if (v instanceof ImageView) {
    		((ImageView)v).setImageDrawable(null);
    	} else if (v instanceof SeekBar) {
    		((SeekBar)v).setProgressDrawable(null);
    		((SeekBar)v).setThumb(null);
    	} else if (v instanceof WebView) {
    		((WebView)v).loadUrl("about:blank"); // WebViewのリソースを解放する
    	}

    	// Recurses depth-first, so one call on the root reaches every nested view.
    	if (v instanceof ViewGroup) {
    		ViewGroup vg = (ViewGroup) v;
    		int childCount = vg.getChildCount();

    		for (int i = 0; i < childCount; i++) {
    			cleanupView(vg.getChildAt(i));
    		}
    	}
    }
	
	
	
}
