/*
 * Checked exception carrying a user-facing message, a numeric code and a button label; showDialog
 * hands the message and label to CommonUtility.showSimpleDialog, while the code is only stored for
 * callers to read.
 */
package jp.dordalor.sanseido.cssd.common.exception;

import android.app.Activity;

import jp.dordalor.sanseido.cssd.common.CommonUtility;

public class SimpleDialogException extends Exception implements DialogException {

    private static final long serialVersionUID = 5318630895428343787L;

    private String message;

    private int code;

    private String buttonStr;

    public SimpleDialogException(String message, int code, String buttonStr) {
        // super() is called with no arguments, so Throwable's own detail message stays null;
        // getMessage is overridden to return the message field instead.
        super();
        this.message = message;
        this.setCode(code);
        this.buttonStr = buttonStr;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getButtonStr() {
        return buttonStr;
    }

    public void setButtonStr(String buttonStr) {
        this.buttonStr = buttonStr;
    }

    @Override
    public void showDialog(Activity activity) {
        CommonUtility.showSimpleDialog(activity, message, buttonStr);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

}
