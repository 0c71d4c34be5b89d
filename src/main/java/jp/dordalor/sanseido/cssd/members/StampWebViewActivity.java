package jp.dordalor.sanseido.cssd.members;

import jp.dordalor.sanseido.cssd.R;

/**
 * スタンプ画面クラス（ログインが必要）
 */
public class StampWebViewActivity extends AbstractMemberWebViewActivity {

	public StampWebViewActivity() {
		super("StampWebView", R.layout.stamp, R.id.stamp_view, R.id.stampWebView, R.string.stamp_url,
				"Stamp", "error_stamp.html", true, EnumTab.NONE);
	}
}
