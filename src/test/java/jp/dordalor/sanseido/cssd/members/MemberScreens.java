package jp.dordalor.sanseido.cssd.members;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import java.util.HashMap;

import jp.dordalor.sanseido.cssd.R;
import jp.dordalor.sanseido.cssd.common.CommonUtility;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** What the member-screen tests share: typing a login, waiting for a screen's worker thread, reading dialogs. */
final class MemberScreens {

    private MemberScreens() {
    }

    /** Types the id and password into the login screen and clicks the login button. */
    static void login(Activity login, String memberId, String password) throws InterruptedException {
        ((EditText) login.findViewById(R.id.memberid)).setText(memberId);
        ((EditText) login.findViewById(R.id.passwd)).setText(password);
        login.findViewById(R.id.go_login_btn).performClick();
        awaitWorker();
    }

    /**
     * Waits (bounded) for the worker thread the last click started: its last act is the message
     * that closes the progress dialog, delivered when the main looper idles.
     */
    static void awaitWorker() throws InterruptedException {
        Dialog progress = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("worker thread did not finish", progress.isShowing());
    }

    static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Saves a member the way a good login does (member_info.dat). */
    static void saveMember(long memberId, String name1, String name2) {
        HashMap<String, Object> member = new HashMap<String, Object>();
        member.put("MEMBER_ID", memberId);
        member.put("NAME1", name1);
        member.put("NAME2", name2);
        member.put("STATUS_DIV", 1);
        CommonUtility.saveSettings(RuntimeEnvironment.getApplication(), member, "member_info.dat");
    }
}
