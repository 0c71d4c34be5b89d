/*
 * Contract for exceptions that show themselves as a dialog on an Activity.
 */
package jp.dordalor.sanseido.cssd.common.exception;

import android.app.Activity;

/**
 * ダイアログを表示するExceptionのinterface
 */
public interface DialogException {

    public void showDialog(Activity activity);
}
