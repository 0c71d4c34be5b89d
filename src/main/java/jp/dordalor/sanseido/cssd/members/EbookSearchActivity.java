/*
 * Takes an ISBN typed by the user, checks and normalizes it, then looks up the e-book on a
 * background thread and opens the detail screen with the result. The search listener shows a
 * spinner and starts run() on a new Thread. run() stores errorMsg and errorCd in fields, then
 * posts to handler h, which dismisses the spinner and shows any error on the UI thread. onCreate
 * briefly opens the camera to decide whether the barcode reader button stays visible, then
 * releases it.
 */
package jp.dordalor.sanseido.cssd.members;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.StringWriter;

import jp.dordalor.sanseido.cssd.R;
import jp.dordalor.sanseido.cssd.common.CommonUtility;
import jp.dordalor.sanseido.cssd.common.Constants;
import jp.dordalor.sanseido.cssd.common.InputCheck;
import jp.dordalor.sanseido.cssd.common.booklive.BookLiveApiService;
import jp.dordalor.sanseido.cssd.common.exception.SimpleDialogException;
import jp.dordalor.sanseido.cssd.externalif.entity.response.EBOOKSEARCHDETAILITEM;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * 
 * ISBN入力値チェックを行うクラス
 * 
 */
public class EbookSearchActivity extends HeaderActivity implements Runnable {

	private static final String TAG = "EbookSearchActivity";

	/**
	 * Created for each search in the click listener and set back to null by h once dismissed.
	 */
	private ProgressDialog mProgress;
	private EditText isbn;
	private Thread trd;
	/**
	 * The normalized ISBN, written on the UI thread before the worker starts and read by run().
	 */
	private String strIsbn;
	/**
	 * Written by run() on the worker thread and read by h; null after run() means the search
	 * succeeded.
	 */
	private String errorMsg;
	private int errorCd;
	private View mFocusView;
	private Camera mCamera;

	View.OnClickListener btnSearchListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			isbn = (EditText) findViewById(R.id.isbn);
			strIsbn = isbn.getText().toString();

			// Any result other than the three ISBN_CHECK_ codes returns without a dialog.
			int ret = InputCheck.checkBarcode(strIsbn);

			// 正常以外
			if (ret != Constants.ISBN_CHECK_OK) {
				if (ret == Constants.ISBN_CHECK_NG) {
					// 半角数字以外
					CommonUtility.showDialog(EbookSearchActivity.this, "", getResources().getString(R.string.msg_009));
				} else if (ret == Constants.ISBN_CHECK_NG_NULL) {
					// 未入力
					CommonUtility.showDialog(EbookSearchActivity.this, "", getResources().getString(R.string.msg_010));
				}
				return;
			}

			// After the check passes, the input goes through eisukigoZenToHan. Then lower-case x
			// becomes X and hyphens are removed, so "4-12-x" at that point becomes "412X".
			strIsbn = CommonUtility.eisukigoZenToHan(strIsbn);
			strIsbn = strIsbn.replaceAll("x", "X");
			strIsbn = strIsbn.replaceAll("-", "");

			mProgress = new ProgressDialog(EbookSearchActivity.this);
			mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgress.setMessage("検索中・・・");
			mProgress.show();

			// The worker executes this activity's run(); the spinner stays up until h receives its
			// message.
			trd = new Thread(EbookSearchActivity.this);
			trd.start();

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_isbn_page);

		this.screenName = "EbookSearchInputView";

		// 電子書籍検索詳細処理
		Button searchbtn = (Button) findViewById(R.id.go_detail_btn);
		searchbtn.setOnClickListener(btnSearchListener);

		// バーコードリーダ処理
		Button barcodebtn = (Button) findViewById(R.id.go_barcode_reader_btn);

		// フォーカスの管理
		mFocusView = findViewById(R.id.focusView);
		// Focus moves to the placeholder view, so the ISBN field does not start out focused.
		mFocusView.requestFocus();

		EditText edt = (EditText) findViewById(R.id.isbn);
		edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus == false) {
					// フォーカス離れた場合にキーボードOFF
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the soft keyboard whenever the ISBN field loses focus, including when
					// onTouchEvent moves focus to the placeholder.
					inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

		});

		// カメラ起動（他のアプリが使用中なら例外となり、バーコードリーダ非表示）
		try {
			// Camera.open returns null on a device with no back-facing camera. The getParameters
			// call below then throws, and the catch hides the button as well.
			mCamera = Camera.open();
			if (mCamera != null)
				Log.i(TAG, "Camera open");

			// カメラチェック
			Camera.Parameters params = mCamera.getParameters();
			// A camera that reports no supported focus modes also hides the reader button.
			if (params.getSupportedFocusModes() == null) {
				// バーコードリーダ非表示
				barcodebtn.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			// Any failure here hides the barcode reader, for example a camera held by another app.
			barcodebtn.setVisibility(View.GONE);
		}

		// カメラ解放
		if (mCamera != null) {
			// The camera is only probed here. An open Camera stays held by this process until
			// release, so it is released right away.
			mCamera.release();
			mCamera = null;
			Log.i(TAG, "Camera released");
		}

		barcodebtn.setOnClickListener(btnBarcodeListener);

		/* 2.画面遷移共通メニュー処理 */
		setTabMenuEvent();

	}

	View.OnClickListener btnBarcodeListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			// バーコードリーダー画面に遷移します
			Intent intent = new Intent(EbookSearchActivity.this, BarcodeReaderActivity.class);
			startActivity(intent);
		}
	};

	public boolean onTouchEvent(MotionEvent event) {

		// Touching outside the widgets moves focus to the placeholder, which fires the ISBN
		// field's focus listener and hides the keyboard.
		mFocusView.requestFocus();

		return super.onTouchEvent(event);
	}

	/**
	 * The handler is created while the activity is constructed on the UI thread, so handleMessage
	 * runs there. run() posts here instead of touching views itself.
	 */
	private Handler h = new Handler() {
		public void handleMessage(Message msg) {

			if (mProgress != null) {
				mProgress.dismiss();
			}

			// ダイアログクリア
			mProgress = null;

			if (errorMsg != null) {
				CommonUtility.showSearchDialog(EbookSearchActivity.this, "", errorMsg, errorCd);
			}

		}
	};

	// 電子書籍検索
	@Override
	public void run() {

		// Runs on the worker thread; the lookup below blocks it until the service returns or
		// throws.
		BookLiveApiService bookLiveService = new BookLiveApiService(this);
		EBOOKSEARCHDETAILITEM resBookLiveData = null;

		// Reset so a previous search's error cannot carry over into this one.
		errorMsg = null;
		errorCd = 0;

		try {
			resBookLiveData = bookLiveService.getEbookByIsbn(strIsbn);

		} catch (SimpleDialogException ex) {
			errorMsg = ex.getMessage();
			errorCd = ex.getCode();
		}

		// A null result without an exception counts as not found, shown with msg_011.
		if (resBookLiveData == null && errorMsg == null) {
			errorMsg = getResources().getString(R.string.msg_011);
			errorCd = Constants.ERROR_CODE;
		}

		if (errorMsg == null) {

			// 「電子書籍詳細」画面に遷移します
			Intent intent = new Intent(EbookSearchActivity.this, EbookSearchDetailActivity.class);

			Serializer serializer = new Persister();
			StringWriter writer = new StringWriter();
			try {
				// The item is serialized to XML because it travels to the detail screen as an
				// Intent string extra, which that screen reads back with Persister.read.
				serializer.write(resBookLiveData, writer);
			} catch (Exception ex) {
				// シリアライズ失敗時はエラーを表示する
				errorMsg = Constants.ERROR_MESSAGE;
				errorCd = Constants.ERROR_CODE;
				// The final send at the end of run() is skipped by this return, so the spinner is
				// released here instead.
				h.sendEmptyMessage(0);
				return;
			}

			// The key is the detail activity's simple class name, which that activity reads back
			// with getClass().getSimpleName(); renaming it breaks the handoff.
			intent.putExtra("EbookSearchDetailActivity", writer.toString());
			// On success, the detail screen opens and this screen finishes. h still runs
			// afterwards with errorMsg null, so it only dismisses the spinner.
			startActivity(intent);

			finish();
		}

		h.sendEmptyMessage(0);

	}

	/**
	 * Returns INPUT_CHECK_OK only when the first value is numeric with exactly ISBN_LENGTH
	 * characters after trimming, and the second value is non-blank and numeric. A blank first
	 * value, or a valid first value with a blank second, gives INPUT_CHECK_NG_NULL; other failures
	 * give INPUT_CHECK_NG_INVALID.
	 */
	private int inputCheck(CharSequence strIsbn13, CharSequence strIsbn10) {

		// 未入力
		int checkResult = Constants.INPUT_CHECK_NG_NULL;

		if (strIsbn13 != null && ((!"".equals(strIsbn13.toString().trim())))) {

			if (!CommonUtility.isNumeric(strIsbn13.toString().trim())) {
				return Constants.INPUT_CHECK_NG_INVALID;
			}
			if (strIsbn13.toString().trim().length() != Constants.ISBN_LENGTH) {
				return Constants.INPUT_CHECK_NG_INVALID;
			}

			if (strIsbn10 != null && ((!"".equals(strIsbn10.toString().trim())))) {

				if (!CommonUtility.isNumeric(strIsbn10.toString().trim())) {
					return Constants.INPUT_CHECK_NG_INVALID;
				}
				// 正常
				checkResult = Constants.INPUT_CHECK_OK;
			}

		}

		return checkResult;

	}

	public boolean dispatchKeyEvent(KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			// Back always reports RESULT_BACK to the caller, then is handled as usual.
			this.setResult(Constants.RESULT_BACK);

		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {

		mProgress = null;
		trd = null;
		isbn = null;
		strIsbn = null;
		errorMsg = null;
		errorCd = 0;
		mCamera = null;

		super.onDestroy();
		// Drops drawables across the layout rooted at this view, using the same recursion as the
		// other screens but without a WebView case.
		View parent = findViewById(R.id.input_isbn_page_view);
		cleanupView(parent);

	}

	public static final void cleanupView(View view) {
		// Viewに設定されたprivateな既存の画像を開放する
		if (view instanceof ImageButton) {
			((ImageButton) view).setImageDrawable(null);
		} else if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		} else if (view instanceof SeekBar) {
			((SeekBar) view).setProgressDrawable(null);
			((SeekBar) view).setThumb(null);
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

}
