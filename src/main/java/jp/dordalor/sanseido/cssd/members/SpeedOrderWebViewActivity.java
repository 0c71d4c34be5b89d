package jp.dordalor.sanseido.cssd.members;

import android.os.Bundle;
import android.webkit.WebView;

import jp.dordalor.sanseido.cssd.R;
import jp.dordalor.sanseido.cssd.common.WebAppInterface;

/**
 * スピード注文画面クラス（ログインなしでも開ける。ページの JavaScript からログイン画面を開ける）
 */
public class SpeedOrderWebViewActivity extends AbstractMemberWebViewActivity {

	public SpeedOrderWebViewActivity() {
		super("SpeedOrderWebView", R.layout.speed_order, R.id.speed_order_view, R.id.speedOrderWebView, R.string.speed_order_url,
				"SpeedOrder", "error_speed_order.html", false, EnumTab.SPEED_ORDER);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ページから Android.showToast() でログイン画面を開く
		((WebView) findViewById(R.id.speedOrderWebView)).addJavascriptInterface(new WebAppInterface(this), "Android");
	}
}
