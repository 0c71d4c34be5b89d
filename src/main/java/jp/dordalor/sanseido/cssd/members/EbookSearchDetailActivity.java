/*
 * Shows one e-book's details, passed in as XML on the launching Intent, along with a Code 39
 * barcode built from its title and volume. onCreate deserializes the item, fills the text views,
 * starts an async image load and computes barcodeNumber. onStart, which runs after onCreate, draws
 * the barcode from that field and stamps today's date. The barcode button returns to the ISBN
 * search screen and closes this one.
 */
package jp.dordalor.sanseido.cssd.members;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Calendar;

import jp.dordalor.sanseido.cssd.R;
import jp.dordalor.sanseido.cssd.common.BarCodeHelper;
import jp.dordalor.sanseido.cssd.common.CommonUtility;
import jp.dordalor.sanseido.cssd.common.Constants;
import jp.dordalor.sanseido.cssd.externalif.entity.response.EBOOKSEARCHDETAILITEM;
import jp.dordalor.sanseido.cssd.members.util.AsyncTaskHttpRequest;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * 
 * 電子書籍の詳細を表示するクラス
 * 
 */
public class EbookSearchDetailActivity extends HeaderActivity {

	/**
	 * Set in onCreate and read in onStart to draw the barcode and its caption; cleared in
	 * onDestroy.
	 */
	private String barcodeNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ebook_search_detail);

		this.screenName = "EbookSearchDetailView";

		Intent intent = getIntent();
		// The extra key is this class's simple name, matching the key the search screen writes.
		String resBookLiveDataXmlStr = intent.getStringExtra(getClass().getSimpleName());
		Serializer serializer = new Persister();
		EBOOKSEARCHDETAILITEM resBookLiveData = null;

		try {
			resBookLiveData = serializer.read(EBOOKSEARCHDETAILITEM.class, resBookLiveDataXmlStr);
		} catch (Exception ex) {
			// 読込み失敗時は表示するものがないので画面を閉じる
			finish();
			// Calling finish inside onCreate makes the system skip onStart and onResume, so
			// onStart never runs with barcodeNumber unset on this path.
			return;
		}

		setText(R.id.eBookTitle, resBookLiveData.getTitleVolName());
		setSrc(R.id.ebook_img, resBookLiveData.getImageUrl());

		// 対応デバイス(1:PC 2:iOS 3:Android 4:WindowsPhone 6:Lideo)
		String[] deviceList = StringUtils.split(resBookLiveData.getDeviceList(), ",");
		setText(R.id.device_pc, ArrayUtils.contains(deviceList, "1") ? "○" : "×");
		setText(R.id.device_ios, ArrayUtils.contains(deviceList, "2") ? "○" : "×");
		setText(R.id.device_android, ArrayUtils.contains(deviceList, "3") ? "○" : "×");
		setText(R.id.device_windowsPhone, ArrayUtils.contains(deviceList, "4") ? "○" : "×");
		setText(R.id.device_lideo, ArrayUtils.contains(deviceList, "6") ? "○" : "×");

		setText(R.id.device_annotation, resBookLiveData.getAnnotation());
		setText(R.id.author, resBookLiveData.getAuthorList());
		setText(R.id.genre, resBookLiveData.getGenreList());
		setText(R.id.publisher, resBookLiveData.getPublisherName());
		setText(R.id.open, CommonUtility.getFormatDate(resBookLiveData.getDtOpen()));
		setText(R.id.price, CommonUtility.getCommaedNum(resBookLiveData.getPrice()));

		setText(R.id.introduction, resBookLiveData.getAbst());

		// バーコード番号の生成
		barcodeNumber = BarCodeHelper.getCheckDigit43(resBookLiveData.getTitleId() + "-" + resBookLiveData.getVolNo());

		/* 2.画面遷移共通メニュー処理 */
		setTabMenuEvent();
	}

	protected void onResume() {
		super.onResume();

		// バーコードリーダ処理
		Button barcodebtn = (Button) findViewById(R.id.btn_go_barcode);
		// Rebinding on every resume is harmless because each call replaces the previous listener
		// or movement method.
		barcodebtn.setOnClickListener(btnBarcodeListener);

		TextView tview = (TextView) findViewById(R.id.link_bl_kiyaku);
		// Without a movement method, links in this text are shown but do not respond to taps.
		tview.setMovementMethod(LinkMovementMethod.getInstance());

	}

	View.OnClickListener btnBarcodeListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			// ISBN検索画面に遷移します
			Intent intent = new Intent(EbookSearchDetailActivity.this, EbookSearchActivity.class);
			startActivity(intent);

			// Finishing here keeps this detail screen from staying under the new search screen.
			finish();
		}
	};

	@Override
	protected void onStart() {

		super.onStart();

		Calendar calendar = Calendar.getInstance();

		int curYear = calendar.get(Calendar.YEAR);
		int curMonth = calendar.get(Calendar.MONTH);
		// Calendar.MONTH counts from zero, so January's 0 is shown as 1.
		curMonth++;
		int curDay = calendar.get(Calendar.DAY_OF_MONTH);

		TextView todaytext = (TextView) findViewById(R.id.today);
		todaytext.setText("(" + curYear + "年" + curMonth + "月" + curDay + "日現在" + ")");

		ImageView barcode01 = (ImageView) findViewById(R.id.img_buy_barcode01);

		// 第１バーコード
		BarCodeHelper bch01 = new BarCodeHelper(Constants.IMG_WIDTH, Constants.IMG_HEIGHT, null);
		// The bitmap must match the helper's size. setPixels uses the width as stride and needs at
		// least IMG_WIDTH × IMG_HEIGHT pixels in the array, or it throws.
		Bitmap bmp01 = Bitmap.createBitmap(Constants.IMG_WIDTH, Constants.IMG_HEIGHT, Bitmap.Config.ARGB_8888);
		bmp01.setPixels(bch01.makeImageCode39(barcodeNumber), 0, Constants.IMG_WIDTH, 0, 0, Constants.IMG_WIDTH, Constants.IMG_HEIGHT);
		barcode01.setImageBitmap(bmp01);

		TextView barcodetext01 = (TextView) findViewById(R.id.barcode01_number);
		barcodetext01.setText(barcodeNumber);

	}

	/**
	 * Assumes resId names a TextView in the current layout; a missing id yields null and the
	 * setText call throws.
	 */
	private void setText(int resId, CharSequence text) {
		TextView viewText = (TextView) findViewById(resId);
		viewText.setText(text);
	}

	/**
	 * Hands the ImageView and a builder of the image URL to AsyncTaskHttpRequest, so this method
	 * returns without waiting for the download.
	 */
	private void setSrc(int resId, String imagePath) {

		ImageView imgv = (ImageView) findViewById(resId);
		Uri.Builder uriBuilder = Uri.parse(imagePath).buildUpon();

		new AsyncTaskHttpRequest(imgv).execute(uriBuilder);

	}

	@Override
	protected void onDestroy() {

		this.barcodeNumber = null;
		super.onDestroy();

		// Drops drawables across the layout rooted at this view after the activity is destroyed.
		View parent = findViewById(R.id.ebook_search_detail_view);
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
