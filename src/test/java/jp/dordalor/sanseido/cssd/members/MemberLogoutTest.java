/*
 * Drives MenuActivity's logout row under Robolectric and checks the full sequence. First a confirm
 * dialog appears; after OK the stored member file and the WebView cookies are cleared, a
 * completion dialog appears, and after its OK the menu restarts as a new task. clickLogout and ok
 * stand in for the user's taps. ok also idles the main looper, so work posted by a click runs
 * before the next assertion. The second half opens the menu from the intent it was relaunched with
 * and shows that, with no member stored, the row does nothing.
 */
package jp.dordalor.sanseido.cssd.members;

import static jp.dordalor.sanseido.cssd.members.MemberScreens.latestMessage;
import static jp.dordalor.sanseido.cssd.members.MemberScreens.saveMember;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.ListView;

import jp.dordalor.sanseido.cssd.R;
import jp.dordalor.sanseido.cssd.common.CommonUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Logout from the other menu. */
@RunWith(RobolectricTestRunner.class)
public class MemberLogoutTest {

    /**
     * Clicks the logout row by its index constant, passing null as the row view, so only the
     * position and the adapter's id for it reach the menu's item listener.
     */
    private static void clickLogout(MenuActivity menu) {
        ListView list = (ListView) menu.findViewById(R.id.otherMenuListView);
        list.performItemClick(null, MenuActivity.INDEX_LOGOUT, list.getItemIdAtPosition(MenuActivity.INDEX_LOGOUT));
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the button's handler and whatever it posts (dismissal, the
        // next dialog, a started activity) run before the caller asserts on them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirm -> member_info.dat and cookies cleared -> logout_msg -> fresh menu, where logout then does nothing. */
    @Test
    public void logoutClearsMemberAndCookiesThenReopensMenu() {
        // A stored member is what gives logout something to clear; the second half relies on this
        // file being gone afterwards.
        saveMember(2501000000017L, "勘解由小路", "左衛門三郎太");
        // Set here so that its removal can be observed once the confirmation is accepted.
        CookieManager.getInstance().setCookie("http://localhost:18080/", "JSESSIONID=abc");
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();

        clickLogout(menu);
        // Only the confirmation is shown at this point; the clearing checked below waits for its
        // OK.
        assertEquals(menu.getString(R.string.logout_msg_confirm), latestMessage());
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(CommonUtility.loadSettings(menu, "member_info.dat"));
        assertNull(CookieManager.getInstance().getCookie("http://localhost:18080/"));
        assertEquals(menu.getString(R.string.logout_msg), latestMessage());
        // Kept so that the second menu's click can be compared against it by identity.
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        ok(done);
        Intent fresh = shadowOf(menu).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), fresh.getComponent().getClassName());
        // The flag bit must be set, so the relaunched menu replaces the task instead of stacking
        // on the old one.
        assertTrue((fresh.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(menu.isFinishing());

        // No member saved now: logout shows nothing and opens nothing.
        MenuActivity again = Robolectric.buildActivity(MenuActivity.class, fresh).setup().get();
        clickLogout(again);
        // Any dialog shown by the second logout would become the latest, so sameness proves none
        // appeared.
        assertSame(done, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
