/*
 * A plain object, not an Activity, exposed to page JavaScript. Its single annotated method opens
 * the home WebView screen using the Context given at construction.
 */
package jp.dordalor.sanseido.cssd.members;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

/**
 * WebViewへのJavaScriptインターフェースとなるクラス.
 */
public class GoToHomeWnbViewActivity {

    /**
     * Held for the object's lifetime and used by returnToHome to start the home screen.
     */
    Context mContext;

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     */
    GoToHomeWnbViewActivity(Context context) {
        // Context設定.
        mContext = context;
    }

    /**
     * JavaScriptから呼ばれるメソッド.
     * ホーム画面を表示します。
     */
    @JavascriptInterface
    public void returnToHome() {
        // Intent作成.
        Intent intent = new Intent(mContext, HomeWebViewActivity.class);

        // ホーム画面へ遷移.
        mContext.startActivity(intent);
    }

}
