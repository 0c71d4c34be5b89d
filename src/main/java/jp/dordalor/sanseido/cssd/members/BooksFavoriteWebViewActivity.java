/*
 * Shows the member's favorite books in a WebView by POSTing the stored member ID to the favorites
 * URL. onCreate reads that ID from saved settings and either enables the screen or opens the login
 * screen and finishes. onStart configures the WebView and repeats the POST each time the screen
 * starts. MyWebViewClient keeps book detail, stock list, favorite and barcode pages in the WebView
 * and sends other links to other apps. It also shows a loading dialog per page, jumps to the home
 * screen on Home.action, and swaps in a bundled error page on load errors.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.regex.Pattern;

import jp.dordalor.sanseido.cssd.ClubSanseidoApplication;
import jp.dordalor.sanseido.cssd.R;
import jp.dordalor.sanseido.cssd.common.CommonUtility;

/**
 * WebViewに基づく本のお気に入りクラス
 *
 */
public class BooksFavoriteWebViewActivity extends AbstractBaseActivity {

    /**
     * Set only when onCreate found a member ID; onStart checks it and does nothing without it.
     */
    private boolean authFlg = false;
    /**
     * Member ID zero-padded to 13 digits and sent as the memberId POST parameter; null means no
     * logged-in member.
     */
    private String member_id;
    /**
     * Created on the first onStart and reused afterwards, so its single loading dialog stays the
     * one that onPageFinished dismisses.
     */
    private MyWebViewClient webViewClient;

    /* (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        screenName = "BooksFavoriteWebView";

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.books_favorite);

        // When no settings map comes back, member_id stays null and the login branch below is
        // taken.
        HashMap<String, Object> map = CommonUtility.loadSettings(BooksFavoriteWebViewActivity.this, "member_info.dat");
        if(map != null){
	        try{
	        	// Pads the Long to 13 digits, e.g. 12345 becomes 0000000012345; a missing key or a
	        	// non-Long value throws, is caught here, and leaves member_id null.
	        	member_id = new DecimalFormat("0000000000000").format((Long) map.get("MEMBER_ID"));
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
        }

        if(member_id!=null){
        	authFlg = true;
        	setTabMenuEvent();
        } else {
            // ACTIVITY_NAME carries this class's name to the login screen, and this activity
            // finishes so it is not left behind the login screen.
            Intent intent = new Intent(BooksFavoriteWebViewActivity.this, LoginActivity.class);
            intent.putExtra("ACTIVITY_NAME", BooksFavoriteWebViewActivity.class.getName());
        	setActiveTab(EnumTab.NONE);
            startActivity(intent);
            this.finish();
        }
    }

    protected void onStart() {
        super.onStart();

        if(!authFlg) return;

        WebView webView = (WebView) this.findViewById(R.id.favoriteWebView);

        // 再表示でも同じWebViewClient（読込中のダイアログを閉じられるように）
        if (webViewClient == null) {
            webViewClient = new MyWebViewClient(BooksFavoriteWebViewActivity.this);
        }
        webView.setWebViewClient(webViewClient);
        // User-Agentにアプリ識別子を追加（再表示で重ねない）
        String ua = webView.getSettings().getUserAgentString();
        if (!ua.endsWith(" X-Sanseido-app-a")) {
            webView.getSettings().setUserAgentString(ua + " X-Sanseido-app-a");
        }

        //お気に入りに遷移
        String postData  = "memberId=" + member_id;
        // The body is memberId=<13 digits> as bytes; because this runs in onStart, returning to
        // the screen reloads the favorites.
        webView.postUrl(getResources().getString(R.string.favorite_url), postData.getBytes());

        webView.getSettings().setJavaScriptEnabled(true);
        // WebViewのリモートデバッグを有効化
        webView.setWebContentsDebuggingEnabled(true);
        // WebViewのスクロールバーをコンテンツに重ねて表示させる
        webView.setVerticalScrollbarOverlay(true);
        // Returning true tells the WebView the confirm() is handled; the page's script gets true
        // or false only when OK or Cancel calls confirm() or cancel() on the JsResult.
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

        noticeResult();
    }

    /**
     * 書籍検索詳細画面遷移
     */
    private void transitionBookSearch(String url){

    	// BooksSearchWebViewActivity POSTs to this book_url with the member ID when its host is
    	// the my-page host, otherwise it opens its own search page.
    	Intent intent = new Intent(BooksFavoriteWebViewActivity.this, BooksSearchWebViewActivity.class);
    	intent.putExtra("book_url",url);
        startActivity(intent);
    }

    /**
     * 結果を呼び出し元へ通知
     */
    private void noticeResult(){
        // Called from each onStart that passes the member check, so a caller that started this
        // screen for a result sees RESULT_OK.
        setResult(RESULT_OK);
    }


    /* (非 Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; only when nothing is left is the key passed to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	WebView webView = (WebView) this.findViewById(R.id.favoriteWebView);
        	if(webView.canGoBack()){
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
    	View view =  this.findViewById(R.id.favorite_view);
        // Strips drawables from everything under favorite_view and blanks any WebView found there.
        cleanupView(view);
    }

    // ViewをクリーンアップするstaticなutilityMethod
  public final static void cleanupView(View view) {
      // Image buttons and image views lose their drawable, seek bars lose their progress and thumb
      // drawables, WebViews load about:blank, and every view loses its background; each
      // ViewGroup's children are then visited depth first by recursion.
      if (view instanceof ImageButton) {
          ImageButton imageButton = (ImageButton) view;
          imageButton.setImageDrawable(null);
      } else if (view instanceof ImageView) {
          ImageView imageView = (ImageView) view;
          imageView.setImageDrawable(null);
      } else if (view instanceof SeekBar) {
          SeekBar seekBar = (SeekBar) view;
          seekBar.setProgressDrawable(null);
          seekBar.setThumb(null);
      } else if (view instanceof WebView) {
         WebView webView = (WebView) view;
        webView.loadUrl("about:blank");
      }
      view.setBackgroundDrawable(null);

      if (view instanceof ViewGroup) {
          ViewGroup group = (ViewGroup) view;
          final int count = group.getChildCount();
          for (int i = 0; i < count; i++) {
              cleanupView(group.getChildAt(i));
          }
      }
  }


	/**---------------------------------------------------------------------------------
	 * WebViewカスタマイズクラス
	 * 外部ブラウザで開く設定
	 */
	private class MyWebViewClient extends WebViewClient {

		/**
		 * One indeterminate dialog per client: shown in onPageStarted and dismissed in
		 * onPageFinished.
		 */
		private ProgressDialog dlg;

		public MyWebViewClient(Context context){
	        dlg = new ProgressDialog(context);
	        dlg.setIndeterminate(true);
	        dlg.setMessage(context.getString(R.string.wait_msg));
		}

		/**
		 * Returning false lets this WebView load the URL; returning true means the click was
		 * handed to another app. The checks run in order, so tel: and mailto: URLs never reach the
		 * pattern tests below.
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
				// The address, subject and body parsed from the mailto URL become extras of a SEND
				// intent of type message/rfc822.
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
					ProgressDialog mailErrorDlg = new ProgressDialog(BooksFavoriteWebViewActivity.this);
					mailErrorDlg.setMessage(getString(R.string.send_mail_error_msg));
					mailErrorDlg.show();
				}
				return true;

			//書籍詳細ページの場合内部で処理
			} else if(Pattern.compile("https://.*?/booksearch/(Book|Magazine|EBook)SearchDetail\\.action\\?.*").matcher(url).matches() || url.indexOf("BookStockList")>0){

				return false;

			} else if(url.indexOf("BookFavorite")>0){
				// parse action and tracking
				Uri uri = Uri.parse(url);
				String pathS = uri.getLastPathSegment();
				// GAtracking
				ClubSanseidoApplication application = (ClubSanseidoApplication)getApplication();
				Tracker t = application.getTracker();
				t.setScreenName(pathS);
				t.send(new HitBuilders.AppViewBuilder().build());

				return false;

			//外部バーコードはWebViewで処理
			} else if(url.indexOf("BarcodeOnDemand.action")>0) {
				return false;

			} else {
				//それ以外は外部で処理
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Any other scheme or host goes to whichever app handles ACTION_VIEW, and the
				// WebView does not load it.
				startActivity(intent);
				return true;
			}
		}

		 /**
		  * A URL ending in Home.action is not shown here: the home tab is selected, the home
		  * screen opened and this activity finished, with no loading dialog. Other pages show the
		  * dialog unless the activity is finishing.
		  */
		 @Override
         public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// WebViewからホームに遷移させる処理
			if (url.endsWith("Home.action")) {
				// ホーム画面　タブ名を指定
				Intent intent = new Intent(BooksFavoriteWebViewActivity.this, HomeWebViewActivity.class);
				setActiveTab(EnumTab.HOME);
				startActivity(intent);
				BooksFavoriteWebViewActivity.this.finish();
			} else {
				super.onPageStarted(view, url, favicon);
				if(!isFinishing()){
					dlg.show();
				}
	
				// For GoogleAnalytics tracking
				if(url != null && url.indexOf("BookFavoriteExec.action") > 0){
					// GAtracking
					ClubSanseidoApplication application = (ClubSanseidoApplication)getApplication();
					Tracker t = application.getTracker();
					t.setScreenName("BookFavoriteExec.action");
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
   	        if("file:///android_asset/error_favorite.html".equals(url)){
   	        	// With the history cleared, canGoBack() is false on the error page, so Back in
   	        	// onKeyDown leaves the screen.
   	        	view.clearHistory();
   	        }
          }


		  @Override
          public void onReceivedError(WebView view, int errorCode,String description, String failingUrl){
			  // Negative codes are the WebViewClient ERROR_* values such as host lookup, connect
			  // or timeout failures; each of these replaces the page with the bundled error file.
			  if(errorCode < 0){
				  view.loadUrl("file:///android_asset/error_favorite.html");
			  }
		  }
	}

}
