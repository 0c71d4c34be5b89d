/*
 * Base screen that sets the shared header layout and a screen name in onCreate. Its button handler
 * marks the home tab active and opens the home WebView screen.
 */
package jp.dordalor.sanseido.cssd.members;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import jp.dordalor.sanseido.cssd.R;

/**
 * 
 * 画面共通の表示処理を行うクラス
 * 
 */
public class HeaderActivity extends AbstractBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.header);

		// ヘッダー画面
		this.screenName = "header";

	}

	/**
	 * Has the public void method with a View argument that a layout's onClick attribute needs; the
	 * home tab is marked active before the new screen starts.
	 */
	public void onClickBtnBarcode(View v) {
		Log.d("ボタンクリック", "ボタンがクリックされました！");

		// インテントの生成
		Intent intent = new Intent(this, HomeWebViewActivity.class);
		setActiveTab(EnumTab.HOME);

		// activityの起動
		startActivity(intent);

	}

}
