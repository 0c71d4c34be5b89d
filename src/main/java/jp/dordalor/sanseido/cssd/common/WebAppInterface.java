package jp.dordalor.sanseido.cssd.common;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import jp.dordalor.sanseido.cssd.members.LoginActivity;

/**
 * Javascriptとのインターフェースクラス
 */
public class WebAppInterface {
    private final Context mContext;

    /** Instantiates the interface and sets the context */
    public WebAppInterface(Context c) {
        mContext = c;
    }

    /** Opens the login screen from the web page */
    @JavascriptInterface
    public void showToast(String userId) {
        // Called from page JavaScript through the JavascriptInterface annotation; starts
        // LoginActivity from the context given at construction.
        Intent intent = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(intent);
    }
}
