/*
 * Shows the book search site in a WebView, starting at the URL passed as book_url or at the search
 * start page. onCreate does all the setup once: it reads the stored member ID and POSTs it as
 * memberId when present, or loads the search page by GET when it is absent. It also hides the tab
 * menu while the soft keyboard is open. MyWebViewClient keeps links on the my-page host in the
 * WebView and logs each as an analytics screen, and sends tel, mailto and other links to other
 * apps. It also leaves for the home or login screen when certain action URLs start loading.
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
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DecimalFormat;
import java.util.HashMap;

import jp.dordalor.sanseido.cssd.ClubSanseidoApplication;
import jp.dordalor.sanseido.cssd.R;
import jp.dordalor.sanseido.cssd.common.CommonUtility;
import jp.dordalor.sanseido.cssd.common.DetectableKeyboardEventLayout;
import jp.dordalor.sanseido.cssd.common.DetectableKeyboardEventLayout.KeyboardListener;

/**
 * WebViewに基づく本の検索クラス
 *
 */
public class BooksSearchWebViewActivity extends AbstractBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 screenName = "BooksSearchWebView"; //ここでscreenNameを定義

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.books_search);

        WebView webView = (WebView) this.findViewById(R.id.booksSearchWebView);
        // The client, and its loading dialog, is bound once in onCreate, so each activity instance
        // has its own.
        webView.setWebViewClient(new MyWebViewClient(BooksSearchWebViewActivity.this));
        // User-Agentにアプリ識別子を追加
        String ua = webView.getSettings().getUserAgentString() + " X-Sanseido-app-a";
        webView.getSettings().setUserAgentString(ua);

        String member_id = null;
        HashMap<String, Object> map = CommonUtility.loadSettings(BooksSearchWebViewActivity.this, "member_info.dat");
        if(map != null){
	        try{
	        	// Same 13-digit zero padding as the favorites screen, e.g. 987 becomes
	        	// 0000000000987; any failure leaves member_id null, and the page is then loaded by
	        	// GET.
	        	member_id = new DecimalFormat("0000000000000").format((Long) map.get("MEMBER_ID"));
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
        }

        // book_url may be absent, or it may be a detail URL such as the one put by the favorites
        // screen's transitionBookSearch.
        String url = this.getIntent().getStringExtra("book_url");
        if(member_id!=null){
            String params = "memberId=" + member_id;
        	// The host of book_url must equal the my-page host string; a null book_url or one on
        	// any other host falls back to the search start page.
        	if(url!=null && getResources().getString(R.string.mypage_host).equals(Uri.parse(url).getHost())){
        		//詳細から呼び出された場合はpostの呼び出し
        		webView.postUrl(url, params.getBytes());

        	} else {
        		//本の検索に遷移
        		webView.postUrl(getResources().getString(R.string.books_search_url), params.getBytes());
        	}

        } else {
	    	// Without a member ID no parameters are sent; if the site then loads Index.action or
	    	// Login.action, onPageStarted reroutes to the login screen.
	    	webView.loadUrl(getResources().getString(R.string.books_search_url));
        }

        webView.getSettings().setJavaScriptEnabled(true);
        // WebViewのスクロールバーをコンテンツに重ねて表示させる
        webView.setVerticalScrollbarOverlay(true);
        // キーボード開閉イベントキャッチ処理
        DetectableKeyboardEventLayout layout = (DetectableKeyboardEventLayout) findViewById(R.id.books_search_view);
        // Hiding the tab menu while the keyboard is up leaves the screen height to the WebView;
        // the menu view is looked up on each event rather than kept in a field.
        layout.setKeyboardListener(new KeyboardListener() {
        	@Override
        	public void onKeyboardHidden() {
        		LinearLayout tab_menu = (LinearLayout) findViewById(R.id.tab_menu);
        		// タブを表示させる
        		tab_menu.setVisibility(View.VISIBLE);
        	}
			@Override
			public void onKeyboardShown() {
				LinearLayout tab_menu = (LinearLayout) findViewById(R.id.tab_menu);
        		// タブを非表示にさせる
        		tab_menu.setVisibility(View.GONE);
			}
		});

        // A native OK/Cancel dialog answers the page's confirm(); returning true means the WebView
        // waits for result.confirm() or result.cancel().
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(view.getContext())
                    .setTitle("")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                    })
                    .show();
                    return true;
            }
        });

        // Tab menu events are wired whether or not a member ID was found.
        this.setTabMenuEvent();
	}
    /* (非 Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; with nothing left to go back to, the key is passed
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	WebView webView = (WebView) this.findViewById(R.id.booksSearchWebView);
        	if(webView.canGoBack()){
        		webView.goBack();
        		return true;
        	}
        }
        return super.onKeyDown(keyCode, event);
    }

	/**---------------------------------------------------------------------------------
	 * WebViewカスタマイズクラス
	 * 外部ブラウザで開く設定
	 */
	private class MyWebViewClient extends WebViewClient {

		/**
		 * Shown in onPageStarted for ordinary pages and dismissed in onPageFinished.
		 */
		private ProgressDialog dlg;

		public MyWebViewClient(Context context){
	        dlg = new ProgressDialog(context);
	        dlg.setIndeterminate(true);
	        dlg.setMessage(context.getString(R.string.wait_msg));
		}

		/**
		 * Returning false keeps the URL in this WebView; returning true means it was handed to
		 * another app. Only the my-page host stays inside, so links to other web hosts open
		 * externally.
		 */
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {

			//電話番号のリンククリック時はブラウザを立ち上げない。本アプリの電話アプリを立ち上げるようにする
			if(url.startsWith("tel:")){
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try{
					startActivity(intent);
				}catch(ActivityNotFoundException e){
					// 電話アプリのない端末（タブレット等）
					e.printStackTrace();
				}
				return true;
			} else if(url.startsWith("mailto:")){
				// The address, subject and body from the mailto URL become extras of a SEND intent
				// of type message/rfc822.
				MailTo mt = MailTo.parse(url);
				// send mail
				try{
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {mt.getTo()});
					sendIntent.putExtra(Intent.EXTRA_SUBJECT,mt.getSubject());
					sendIntent.putExtra(Intent.EXTRA_TEXT,mt.getBody());
					sendIntent.setData(Uri.parse("mailto:"+mt.getTo()));
					sendIntent.setType("message/rfc822");
					startActivity(sendIntent);

				}catch(ActivityNotFoundException e){
					e.printStackTrace();
					// 読込用のdlgとは別のダイアログで知らせる
					ProgressDialog mailErrorDlg = new ProgressDialog(BooksSearchWebViewActivity.this);
					mailErrorDlg.setMessage(getString(R.string.send_mail_error_msg));
					mailErrorDlg.show();
				}
				return true;
			//自サイトの場合内部で処理
			} else if(getResources().getString(R.string.mypage_host).equals(Uri.parse(url).getHost())){
				Uri uri = Uri.parse(url);
				String pathS = uri.getLastPathSegment();
				// shoshiKubun is added to the screen name only for BookSearchChange.action, e.g.
				// .../BookSearchChange.action?shoshiKubun=2 is logged as
				// BookSearchChange.action?shoshiKubun=2; any other page logs only its last path
				// segment and drops the query.
				String param = uri.getQueryParameter("shoshiKubun");
				// GAtracking
				String name;
				if("BookSearchChange.action".equals(pathS) && param != null){
					name = pathS + "?shoshiKubun=" + param;
				} else {
					name = pathS;
				}

				ClubSanseidoApplication application = (ClubSanseidoApplication)getApplication();
				Tracker t = application.getTracker();
				t.setScreenName(name);
				t.send(new HitBuilders.AppViewBuilder().build());

				return false;
			} else {
				//それ以外は外部で処理
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// The WebView does not load these; any other scheme or host goes to whichever app
				// handles ACTION_VIEW.
				startActivity(intent);
				return true;
			}
		}

		 /**
		  * Runs for every page start, including redirects and POST loads. RequestUpdate.action
		  * leads to the home screen, and Index.action or Login.action to the login screen with
		  * this class as ACTIVITY_NAME. Each of these finishes this activity without showing the
		  * dialog.
		  */
		 @Override
         public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// WebViewからホームに遷移させる処理
			if (url.endsWith("RequestUpdate.action")) {
				// ホーム画面　タブ名を指定
				Intent intent = new Intent(BooksSearchWebViewActivity.this, HomeWebViewActivity.class);
				setActiveTab(EnumTab.HOME);
				startActivity(intent);
				BooksSearchWebViewActivity.this.finish();
			} else if (url.endsWith("Index.action")
	                 || url.endsWith("Login.action")) {
				// login画面　タブ名を指定
				Intent intent = new Intent(BooksSearchWebViewActivity.this, LoginActivity.class);
				intent.putExtra("ACTIVITY_NAME", BooksSearchWebViewActivity.class.getName());
				setActiveTab(EnumTab.NONE);
				startActivity(intent);
				BooksSearchWebViewActivity.this.finish();
			} else {
				super.onPageStarted(view, url, favicon);
				if(!isFinishing()){
					dlg.show();
				}

				// For GoogleAnalytics tracking
				if(url != null && url.indexOf("BookSearchExec.action") > 0){
					// GAtracking
					ClubSanseidoApplication application = (ClubSanseidoApplication)getApplication();
					// Each search-exec or speed-order step is logged under a fixed name. The first
					// substring that matches wins, and a URL matching none of them is not logged
					// here.
					Tracker t = application.getTracker();
					t.setScreenName("BookSearchExec.action");
					t.send(new HitBuilders.AppViewBuilder().build());
				} else if(url != null && url.indexOf("LoginSpeedOrderInit.action") > 0){
					// GAtracking
					ClubSanseidoApplication application = (ClubSanseidoApplication)getApplication();
					Tracker t = application.getTracker();
					t.setScreenName("LoginSpeedOrderInit.action");
					t.send(new HitBuilders.AppViewBuilder().build());
				} else if(url != null && url.indexOf("LoginSpeedOrderExec.action") > 0){
					// GAtracking
					ClubSanseidoApplication application = (ClubSanseidoApplication)getApplication();
					Tracker t = application.getTracker();
					t.setScreenName("LoginSpeedOrderExec.action");
					t.send(new HitBuilders.AppViewBuilder().build());
				} else if(url != null && url.indexOf("InputSpeedOrderInit.action") > 0){
					// GAtracking
					ClubSanseidoApplication application = (ClubSanseidoApplication)getApplication();
					Tracker t = application.getTracker();
					t.setScreenName("InputSpeedOrderInit.action");
					t.send(new HitBuilders.AppViewBuilder().build());
				} else if(url != null && url.indexOf("InputSpeedOrderExec.action") > 0){
					// GAtracking
					ClubSanseidoApplication application = (ClubSanseidoApplication)getApplication();
					Tracker t = application.getTracker();
					t.setScreenName("InputSpeedOrderExec.action");
					t.send(new HitBuilders.AppViewBuilder().build());
				} else if(url != null && url.indexOf("ConfirmRegistSpeedOrder.action") > 0){
					// GAtracking
					ClubSanseidoApplication application = (ClubSanseidoApplication)getApplication();
					Tracker t = application.getTracker();
					t.setScreenName("ConfirmRegistSpeedOrder.action");
					t.send(new HitBuilders.AppViewBuilder().build());
				}
			}
         }

          @Override
          public void onPageFinished(WebView view, String url) {
        	 super.onPageFinished(view, url);

   	        // Dismisses the dialog after every page, including the bundled error page.
   	        if(dlg != null && dlg.isShowing()){
   	        	dlg.dismiss();
   	        }

   	        // エラーページのときはヒストリーに残さない
   	        if("file:///android_asset/error.html".equals(url)){
   	        	// With the history cleared, Back on the error page finds canGoBack() false and
   	        	// leaves the screen instead of returning to the failed URL.
   	        	view.clearHistory();
   	        }
          }

          @Override
          public void onReceivedError(WebView view, int errorCode,String description, String failingUrl){
        	  // Negative codes are the WebViewClient ERROR_* values for network-level failures
        	  // such as host lookup or timeout; each of these swaps in the bundled error page.
        	  if(errorCode < 0){
        		  view.loadUrl("file:///android_asset/error.html");
        	  }
          }
	}

}
