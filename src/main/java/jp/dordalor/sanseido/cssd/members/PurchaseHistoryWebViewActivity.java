package jp.dordalor.sanseido.cssd.members;

import jp.dordalor.sanseido.cssd.R;

/**
 * 購入履歴画面クラス（ログインが必要）
 */
public class PurchaseHistoryWebViewActivity extends AbstractMemberWebViewActivity {

	public PurchaseHistoryWebViewActivity() {
		super("PurchaseHistoryWebView", R.layout.purchase_history, R.id.purchase_history_view, R.id.purchaseHistoryWebView, R.string.purchase_history_url,
				"PurchaseHistory", "error_purchase_history.html", true, EnumTab.PURCHASE_HISTORY);
	}
}
