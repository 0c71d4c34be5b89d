/*
 * Collects a member ID and password, checks their format, and authenticates against the server on
 * a worker thread; it can also resolve a sign-up URL the same way. Both buttons set actionKind,
 * show a spinner and start a new Thread on this Runnable. run() branches on actionKind, then posts
 * an empty message to handler, which dismisses the spinner on the UI thread and picks an error
 * dialog from member_info's RESULT_CODE. On success the server response plus the password is saved
 * to member_info.dat, and the activity named by the caller's ACTIVITY_NAME extra is started,
 * defaulting to HomeWebViewActivity.
 */
package jp.dordalor.sanseido.cssd.members;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

import jp.dordalor.sanseido.cssd.ClubSanseidoApplication;
import jp.dordalor.sanseido.cssd.R;
import jp.dordalor.sanseido.cssd.common.CommonUtility;
import jp.dordalor.sanseido.cssd.common.Constants;
import jp.dordalor.sanseido.cssd.common.HttpDataGet;

import org.apache.commons.lang.StringUtils;

/**
 * ログイン処理を行うアクティビティです。
 * ログイン処理は別スレッドで実行されます。
 *
 */
public class LoginActivity extends AbstractBaseActivity implements View.OnClickListener,
		Runnable {
	private static final String ACTION_KIND_LOGIN = "login";
	private static final String ACTION_KIND_NEWENTRY = "newEntry";
	
	/**
	 * Written on the worker thread, then read by the handler's message helpers and by onStop.
	 */
	private boolean authOk = false; // 認証OKかどうか
	private ProgressDialog progressDialog; // プログレスダイアログ
	/**
	 * A new thread is created for each button press.
	 */
	private Thread thread; // スレッド
	/**
	 * Replaced with an empty map on each login click. chkAuth fills it from the server reply, and
	 * the handler reads its RESULT_CODE.
	 */
	private HashMap<String, Object> member_info; //会員情報
	/**
	 * Assigned in onClick and read on the worker thread, so it is set only after a login click.
	 */
	private EditText member_id; //会員ID
	private EditText password; //パスワード
	/**
	 * Chosen by the button pressed. It selects the branch in run() and lets the message helpers
	 * stay silent for sign-up.
	 */
	private String actionKind = ACTION_KIND_LOGIN; //仕様フラグ  login：ログイン newEntry：新規会員登録
	
    // 失効チェック結果
	private boolean Lapse;
	private TextView PasswordHelp;
    
    // 画面タッチ時にフォーカスを移す View
    private View mFocusView;

	/**
	 * アクティビティが最初に生成されたときに呼び出されます。
	 *
	 * @param savedInstanceState
	 *            アクティビティが前回終了しているときの状態
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 画面レイアウトを読み込む
		setContentView(R.layout.inputpage);
		screenName="LoginView";
		// ログインボタンにイベントを登録
		((Button) findViewById(R.id.go_login_btn)).setOnClickListener(this);

		// 新規会員登録ボタンにイベントを登録
		((Button) findViewById(R.id.btn_newEntry)).setOnClickListener(btnNewEntryListener);
		
		// This focusable view takes focus at start and on touches outside the fields. The fields
		// then lose focus, and their listeners hide the keyboard.
		mFocusView = findViewById(R.id.focusView);
        mFocusView.requestFocus();
        
        EditText edtMemberId = (EditText)findViewById(R.id.memberid);
		edtMemberId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		final EditText txtPassword = (EditText)findViewById(R.id.passwd);
		CheckBox checkbox = (CheckBox)findViewById(R.id.show_password_checkbox);
		txtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		// パスワード表示・非表示チェックボックス:チェックボックス処理評イベント
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		        public void onCheckedChanged(CompoundButton buttonView,
		                                     boolean isChecked) {
		            // Switches between plain and masked text. setSelection then puts the cursor
		            // back at the end of the text.
		            if(isChecked) {
		                //checkされた時の処理
		            	 txtPassword.setTransformationMethod(
					                HideReturnsTransformationMethod.getInstance());
		            } else {
		                //checkが解除された時の処理
		               txtPassword.setTransformationMethod(
								PasswordTransformationMethod.getInstance());
		            }
		            txtPassword.setSelection(txtPassword.getText().length());
		        }
		    });

		setTabMenuEvent();
	}
    /**
     * Called only for touches that no child view consumed, such as taps on empty space.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	mFocusView.requestFocus();
        return super.onTouchEvent(event);
    }

	/**
	 * 新規会員登録ボタンクリック時のイベント処理
	 */
	View.OnClickListener btnNewEntryListener = new View.OnClickListener() {
		// authOk is cleared so onStop reports RESULT_CANCELED. member_info is not reset: with no
		// prior login it is null, the handler's lookup throws, and NetworkErrLoginMessage stays
		// silent for this action kind.
		public void onClick(View v) {
			authOk = false;
			actionKind = ACTION_KIND_NEWENTRY;
			
			progressDialog = new ProgressDialog(LoginActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("実行中・・・");
			progressDialog.show();
			thread = new Thread(LoginActivity.this);
			thread.start();
		}
	};

	/**
	 * ログインボタンクリック時のイベント処理
	 */
	public void onClick(View v) {
		authOk = false;
		member_info = new HashMap<String, Object>();
		actionKind = ACTION_KIND_LOGIN;
		member_id = (EditText) findViewById(R.id.memberid);
		password = (EditText) findViewById(R.id.passwd);
		// Validation runs before any network work.
		int checkResult = inputCheck(member_id.getText(), password.getText());
		
		// A blank field shows msg_004 and a malformed one shows msg_005. Either way no thread
		// starts.
		if(checkResult != Constants.INPUT_CHECK_OK){
			if(checkResult == Constants.INPUT_CHECK_NG_NULL){
				// 入力チェックエラー時の処理
				CommonUtility.showDialog(this,
						"", 
						getResources().getString(R.string.msg_004));
			}else if(checkResult == Constants.INPUT_CHECK_NG_INVALID){
				// 入力チェックエラー時の処理
				CommonUtility.showDialog(this,
						"", 
						getResources().getString(R.string.msg_005));
			}
			return;
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("実行中・・・");
		progressDialog.show();
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * 処理を実行します。このメソッドを直接呼び出すことはありません。 スレッドを生成し、
	 * startメソッドを呼び出すと、このメソッドが実行されます。
	 */
	public void run() {
		// Runs on the worker thread and reads the EditText fields set by onClick.
		if(ACTION_KIND_LOGIN.equals(actionKind)){
			try {
				// Any exception, such as a failed read or a missing RESULT_CODE, leaves authOk
				// false.
				authOk = chkAuth(member_id.getText(), password.getText(), member_info);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 認証ＯＫの場合呼び出し元に応じたアクティビティを呼び出す
			if (authOk) {
				// The entered password is stored with the server response, so member_info.dat
				// holds both.
				member_info.put("PASSWORD", password.getText().toString());
				CommonUtility.saveSettings(this, member_info, "member_info.dat");
				
				// GoogleAnalytics向け解析
				ClubSanseidoApplication application = (ClubSanseidoApplication) getApplication();
				// Sends a login event labelled with the member ID under this screen's name.
				Tracker t = application.getTracker();
				// スクリーン名設定
				t.setScreenName(screenName);
				
				// イベント送信
				t.send(new HitBuilders.EventBuilder()
				    .setCategory("ui_action")
				    .setAction("login")
				    .setLabel(member_id.getText().toString())
				    .build());

				Intent intent = null;
				// A missing extra is replaced with an empty string so the equals chain cannot hit
				// null. An empty or unlisted name falls through to HomeWebViewActivity.
				if (getIntent().getStringExtra("ACTIVITY_NAME") == null) {
					getIntent().putExtra("ACTIVITY_NAME", ""); // 呼び出し元の指定なし -> ホーム
				}
				if (getIntent().getStringExtra("ACTIVITY_NAME").equals(PurchaseHistoryWebViewActivity.class.getName())) {
					intent =new Intent(LoginActivity.this, PurchaseHistoryWebViewActivity.class);
				} else if (getIntent().getStringExtra("ACTIVITY_NAME").equals(PointHistoryWebViewActivity.class.getName())) {
					intent =new Intent(LoginActivity.this, PointHistoryWebViewActivity.class);
				} else if (getIntent().getStringExtra("ACTIVITY_NAME").equals(MyProfileWebViewActivity.class.getName())) {
					intent =new Intent(LoginActivity.this, MyProfileWebViewActivity.class);
				} else if (getIntent().getStringExtra("ACTIVITY_NAME").equals(HomeWebViewActivity.class.getName())) {
					intent =new Intent(LoginActivity.this, HomeWebViewActivity.class);
				} else if (getIntent().getStringExtra("ACTIVITY_NAME").equals(StampWebViewActivity.class.getName())) {
					intent =new Intent(LoginActivity.this, StampWebViewActivity.class);
				} else if(getIntent().getStringExtra("ACTIVITY_NAME").equals(BooksFavoriteWebViewActivity.class.getName())){
					intent =new Intent(LoginActivity.this, BooksFavoriteWebViewActivity.class);
				} else if(getIntent().getStringExtra("ACTIVITY_NAME").equals(BooksSearchWebViewActivity.class.getName())){
					intent =new Intent(LoginActivity.this, BooksSearchWebViewActivity.class);
				} else if(getIntent().getStringExtra("ACTIVITY_NAME").equals(MemberCardActivity.class.getName())){
					intent =new Intent(LoginActivity.this, MemberCardActivity.class);
			
				} else {
					intent =new Intent(LoginActivity.this, HomeWebViewActivity.class);
				}
				
				// The next activity receives the typed ID and the full response map.
				intent.putExtra("MEMBER_ID", member_id.getText().toString());
				intent.putExtra("MEMBER_INFO", member_info);
				startActivity(intent);
				finish();
			} else {
				// Tells the caller that authentication failed. The handler picks the message to
				// show.
				setResult(RESULT_CANCELED);
			}
		}else{
			// Starts from the resource URL and replaces it only with a non-empty bridge reply. An
			// exception keeps the resource URL.
			String newEntryURL = getResources().getString(R.string.new_entry_url);
			
			try {
				String retryNewEntryURL = getNewEntryURL();
				if(!StringUtils.isEmpty(retryNewEntryURL)){
					newEntryURL = retryNewEntryURL;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newEntryURL));
		    startActivity(intent);
		}
		// Posted after either branch completes, so the spinner is dismissed and the result handled
		// on the UI thread.
		handler.sendEmptyMessage(0);
	}

	/**
	 * Created as a field while the activity is built on the main thread, so it is bound to the
	 * main looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = null;
			
			try {
				// A null map or a missing RESULT_CODE throws while unboxing and leads to
				// NetworkErrLoginMessage. Codes other than the three listed show nothing.
				int resultCode = (Integer) member_info.get("RESULT_CODE");
				if (resultCode == Constants.AUTH_Lapse) {
					LapseMessage(); //会員失効メッセージ
				} else if (resultCode == Constants.AUTH_Failure) {
					showLoginMessage(); // ログインエラーメッセージ
				} else if (resultCode == Constants.AUTH_Invalid) {
					invalidLoginMessage(); // ログインエラーメッセージ
				}				
			}catch(Exception e){
				e.printStackTrace();
				NetworkErrLoginMessage();
			}
		}
	};

	/**
	 * メッセージダイアログの表示メソッド
	 */
	private void showLoginMessage() {
		// Shown only for a failed login, never after a sign-up run.
		if (!authOk && ACTION_KIND_LOGIN.equals(actionKind)) {
			CommonUtility.showDialog(this,
					"", 
					getResources().getString(R.string.msg_001));
		}
	}
	
	/**
	 * 会員失効アラートダイアログ
	 */
	private void LapseMessage() {
		// Unlike the other helpers, this one checks neither authOk nor actionKind.
		CommonUtility.showDialog(this,
				"", 
				getResources().getString(R.string.msg_015));
	}
	
	private void NetworkErrLoginMessage() {
		// Reached when the handler could not read a result code, for example after a connection
		// failure.
		if (!authOk && ACTION_KIND_LOGIN.equals(actionKind)) {
			CommonUtility.showDialog(this,
					"", 
					getResources().getString(R.string.msg_018));
		}
	}
	private void invalidLoginMessage() {
		if (!authOk && ACTION_KIND_LOGIN.equals(actionKind)) {
			CommonUtility.showDialog(this,
					"",
					getResources().getString(R.string.msg_005));
		}
	}
	/**
	 * ログイン認証を行うメソッド
	 * @param memberId 会員ＩＤ
	 * @param passwd パスワード
	 * @param member_info 会員情報格納用
	 * @return true:認証ＯＫ 
	 */
	private boolean chkAuth(CharSequence memberId,CharSequence passwd, HashMap<String, Object> member_info) throws IOException {
		// 戻り値
		boolean authFlg = false;
		
		// HTTP 接続を開始する。認証処理
		HttpDataGet httpDataGet = new HttpDataGet();
		// If the connection cannot be opened, returns false before sending. member_info then lacks
		// RESULT_CODE, and the handler shows the network message.
		boolean bRet = httpDataGet.connectURL(getResources().getString(R.string.auth_url),
				getResources().getString(R.string.request_method),
				getResources().getString(R.string.request_charset),
				getResources().getString(R.string.request_contenttype));
		if (!bRet) {
			return false;
		}
		
		// REQUEST_IF0201 wraps MEMBER_ID and PASSWORD. makeTag turns this nested map into the text
		// body that is posted.
		HashMap body_map = new HashMap();
		body_map.put("MEMBER_ID",memberId.toString());//会員IDをセット
		body_map.put("PASSWORD",passwd.toString());//パスワードをセット
		
		HashMap header_map = new HashMap();
		header_map.put("REQUEST_IF0201", body_map);//リクエストのタグ
		
		ByteArrayOutputStream s = new ByteArrayOutputStream();
		String postData = CommonUtility.makeTag(header_map, s, true);
		s.close();
		
		// HTTP 接続先のデータを取得。
		postData = httpDataGet.getPostData(postData);
		// HTTP 接続相手との接続を閉じる。
		httpDataGet.connectClose();
		
		// HTTP 接続相手から取得したデータを解析	
		member_info.putAll(CommonUtility.parseXmlData(postData));
		
		// 認証ＯＫより後の処理
		int resultCode = (Integer) member_info.get("RESULT_CODE");
		// Only AUTH_OK yields true. A Lapse code also opens msg_015 directly from here.
		if(resultCode == Constants.AUTH_OK){
			authFlg = true;
		} else if (resultCode == Constants.AUTH_Lapse) { // 7 失効
			CommonUtility.showDialog(this, "", getResources().getString(R.string.msg_015));
		}
		return authFlg;
	}

	@Override
    protected void onStop() {
        super.onStop();
        // Whenever the activity stops without a successful login, the caller receives
        // RESULT_CANCELED.
        if (authOk == false) {
            setResult(RESULT_CANCELED);
        }
    }

	/**
    *入力チェック
    *@param memberId 
    *@param passwd
    *@return 0：入力チェックOK,1:未入力エラー,2:入力フォーマットエラー
    */
    private int inputCheck(CharSequence memberId,CharSequence passwd){
        
        // Checks trimmed values in order and returns at the first failure: blank ID, ID not
        // numeric or not MEMBER_ID_LEN long, blank password, then password not alphanumeric or
        // outside PASSWORD_ID_MIN_LEN to PASSWORD_ID_MAX_LEN. For example, " 12a" is not blank but
        // fails the numeric test, giving INPUT_CHECK_NG_INVALID.
        int resultCode = Constants.INPUT_CHECK_OK;
        //会員IDの未入力チェック
        if(memberId==null||"".equals(memberId.toString().trim())){
            resultCode = Constants.INPUT_CHECK_NG_NULL;
            return resultCode;//会員IDに入力がされていない
        }else{
            //会員IDの入力チェック
            if(!CommonUtility.isNumeric(memberId.toString().trim())||memberId.toString().trim().length()!=Constants.MEMBER_ID_LEN){
            	resultCode = Constants.INPUT_CHECK_NG_INVALID;
            	return resultCode;
            }
        }
        //パスワードの未入力チェック
        if(passwd==null||"".equals(passwd.toString().trim())){
            resultCode = Constants.INPUT_CHECK_NG_NULL;
            return resultCode;//パスワードに入力がされていない
        }else{
            //パスワードの入力チェック
            if(!CommonUtility.isAlphaNumeric(passwd.toString().trim())||passwd.toString().trim().length()<Constants.PASSWORD_ID_MIN_LEN||passwd.toString().trim().length()>Constants.PASSWORD_ID_MAX_LEN){
            	resultCode = Constants.INPUT_CHECK_NG_INVALID;
            	return resultCode;
            }
        }
        return resultCode;
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// Runs for both the press and the release of Back.
    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
    		setResult(RESULT_FIRST_USER);
    	}
    	return super.dispatchKeyEvent(event);
    }
	
	/**
	 * 新規会員登録URL取得
	 * @return 新規会員登録URL
	 */
	private String getNewEntryURL() throws IOException {
		// Posts an empty body and returns the reply text as the URL. If the connection fails it
		// returns the resource URL.
		HttpDataGet httpDataGet = new HttpDataGet();
		boolean bRet = httpDataGet.connectURL(getResources().getString(R.string.new_entry_bridge_url),
				getResources().getString(R.string.request_method), 
				getResources().getString(R.string.request_charset),
				getResources().getString(R.string.request_contenttype));
		if (!bRet) {
			return getResources().getString(R.string.new_entry_url);
		}
	
		String newEntryUrl = httpDataGet.getPostData("");
		httpDataGet.connectClose();
		return newEntryUrl;
	}
	
	/**
	 * Takes a View so it can act as a click handler. Opens the password-change page in an outside
	 * app.
	 */
	public void onClickURL(View view) {
		Uri uri = Uri.parse(getResources().getString(R.string.change_password_url));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
		startActivity(intent);
	}
	  /**
     * このアクティビティが最上位から他のアクティビティに移動したときに呼ばれます。
     */
    @Override
    protected void onPause() {
        // Dismisses the spinner when the activity leaves the foreground. The handler may dismiss
        // it again later.
        if (progressDialog != null) progressDialog.dismiss();
        super.onPause();
    }
	/**
	 * アクティビティが破棄されるときに呼ばれます。
	 */
	@Override
	protected void onDestroy() {
		progressDialog = null;
		thread = null;
		member_id = null;
		member_info = null;
		password = null;
		super.onDestroy();
		// Releases drawables and backgrounds across the whole input layout.
		cleanupView(findViewById(R.id.input_page_view));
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
    	}

    	// Unlike HomeWebViewActivity.cleanupView, this one removes every view's background and
    	// does not blank WebViews.
    	v.setBackgroundDrawable(null);

    	if (v instanceof ViewGroup) {
    		ViewGroup vg = (ViewGroup)v;
    		int childCount = vg.getChildCount();
    		for (int i = 0; i < childCount; i++) {
    			cleanupView(vg.getChildAt(i));
    		}
    	}
    }
}
