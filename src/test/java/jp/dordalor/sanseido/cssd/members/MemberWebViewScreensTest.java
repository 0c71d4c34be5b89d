/*
 * Checks that the member WebView screens load their page by POSTing the stored member to their URL
 * resource, with JavaScript on and the app's suffix on the user agent. It also checks that screens
 * needing a member send the user to LoginActivity when none is stored. The PostRecordingWebView
 * shadow records the posted URL and body, and the Screens helpers save the member, open activities
 * and read the next started intent. The speed-order screen's guest load, its JavaScript bridge,
 * and the confirm() dialog the WebChromeClient shows are covered too.
 */
package jp.dordalor.sanseido.cssd.members;

import static jp.dordalor.sanseido.cssd.members.Screens.MEMBER;
import static jp.dordalor.sanseido.cssd.members.Screens.next;
import static jp.dordalor.sanseido.cssd.members.Screens.open;
import static jp.dordalor.sanseido.cssd.members.Screens.saveMember;
import static jp.dordalor.sanseido.cssd.members.Screens.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;

import jp.dordalor.sanseido.cssd.PostRecordingWebView;
import jp.dordalor.sanseido.cssd.R;
import jp.dordalor.sanseido.cssd.common.WebAppInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Point history, purchase history, speed order, stamp and my profile WebViews. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class MemberWebViewScreensTest {

    /**
     * Shared check for a screen already opened with a member: its WebView's shadow must hold
     * exactly this URL resource and form body; the shadow is returned for further checks.
     */
    private static PostRecordingWebView assertPosted(Activity screen, int webId, int urlId, String body) {
        PostRecordingWebView w = web(screen, webId);
        assertEquals(screen.getString(urlId), w.postedUrl);
        assertEquals(body, w.postedBody);
        WebView view = screen.findViewById(webId);
        // Only the suffix is checked, so whatever the user agent starts with may vary.
        assertTrue(view.getSettings().getUserAgentString().endsWith(" X-Sanseido-app-a"));
        assertTrue(view.getSettings().getJavaScriptEnabled());
        return w;
    }

    @Test
    public void pointHistoryPostsMemberId() {
        saveMember();
        // saveMember stores the id 123456789012, while the expected body carries MEMBER, the same
        // digits with one leading zero, so the screen is expected to send the id as thirteen
        // characters.
        assertPosted(open(PointHistoryWebViewActivity.class), R.id.pointhistoryWebView, R.string.point_history_url, "memberId=" + MEMBER);
    }

    @Test
    public void purchaseHistoryPostsMemberId() {
        saveMember();
        assertPosted(open(PurchaseHistoryWebViewActivity.class), R.id.purchaseHistoryWebView, R.string.purchase_history_url, "memberId=" + MEMBER);
    }

    @Test
    public void stampPostsMemberId() {
        saveMember();
        assertPosted(open(StampWebViewActivity.class), R.id.stampWebView, R.string.stamp_url, "memberId=" + MEMBER);
    }

    @Test
    public void myProfilePostsMemberIdAndStatus() {
        saveMember();
        // statusDiv=1 matches the STATUS_DIV value that saveMember stores.
        assertPosted(open(MyProfileWebViewActivity.class), R.id.myProfileWebView, R.string.my_profile_url, "memberId=" + MEMBER + "&statusDiv=1");
    }

    /** Speed order opens without a member (GET), posts with one, and its page's Android.showToast opens the login. */
    @Test
    public void speedOrderOpensWithoutLoginAndItsBridgeOpensLogin() {
        // No member is saved here, so the screen opens as a guest.
        SpeedOrderWebViewActivity guest = open(SpeedOrderWebViewActivity.class);
        PostRecordingWebView w = web(guest, R.id.speedOrderWebView);
        // A last loaded URL with no recorded post shows the guest page came from a plain load, not
        // a POST.
        assertEquals(guest.getString(R.string.speed_order_url), w.getLastLoadedUrl());
        assertNull(w.postedUrl);
        // Unlike the gated screens, opening as a guest starts no login.
        assertNull(next(guest));

        ((WebAppInterface) w.getJavascriptInterface("Android")).showToast("user");
        Intent login = next(guest);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // With no ACTIVITY_NAME extra, this login is not told which screen to return to.
        assertNull(login.getStringExtra("ACTIVITY_NAME"));

        // Once a member exists, the same screen posts the member id instead of loading plainly.
        saveMember();
        assertPosted(open(SpeedOrderWebViewActivity.class), R.id.speedOrderWebView, R.string.speed_order_url, "memberId=" + MEMBER);
    }

    /** Screens behind the login, opened with no member saved: login named after the screen, screen closed. */
    @Test
    public void loginGateNamesTheScreenToReturnTo() {
        Class<?>[] gated = {PointHistoryWebViewActivity.class, PurchaseHistoryWebViewActivity.class,
                StampWebViewActivity.class, MyProfileWebViewActivity.class, BooksFavoriteWebViewActivity.class};
        // Each screen is opened without a member, and its own started intent is read before the
        // next one opens.
        for (Class<?> cls : gated) {
            Activity screen = open(cls.asSubclass(Activity.class));
            Intent login = next(screen);
            assertEquals(cls.getSimpleName(), LoginActivity.class.getName(), login.getComponent().getClassName());
            // The extra carries the full class name of the screen, which is what the login needs
            // to reopen it.
            assertEquals(cls.getName(), login.getStringExtra("ACTIVITY_NAME"));
            // The gated screen finishes itself instead of staying under the login.
            assertTrue(cls.getSimpleName(), screen.isFinishing());
        }
    }

    /** The page's confirm() shows a dialog on the new screens, and OK answers it true. */
    @Test
    public void newScreensAnswerPageConfirm() {
        saveMember();
        Class<?>[] screens = {PurchaseHistoryWebViewActivity.class, SpeedOrderWebViewActivity.class, StampWebViewActivity.class};
        int[] webIds = {R.id.purchaseHistoryWebView, R.id.speedOrderWebView, R.id.stampWebView};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = open(screens[i].asSubclass(Activity.class));
            WebView view = screen.findViewById(webIds[i]);
            // One-element array so the anonymous receiver can hand the answer back to the test.
            final boolean[] answered = new boolean[1];
            // JsResult reports to this receiver once confirm() or cancel() is called on it, with
            // getResult telling which.
            JsResult result = new JsResult(new JsResult.ResultReceiver() {
                public void onJsResultComplete(JsResult r) {
                    answered[0] = r.getResult();
                }
            });
            // A true return means the client shows its own dialog instead of leaving confirm() to
            // the WebView.
            assertTrue(web(screen, webIds[i]).getWebChromeClient().onJsConfirm(view, "u", "注文しますか？", result));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("注文しますか？", shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The button's handler runs on the looper; only after idling has it confirmed the
            // JsResult.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screens[i].getSimpleName(), answered[0]);
        }
    }
}
