/*
 * Tests LoginActivity against MemberServer, a local member API that is started before each test.
 * The MemberScreens helpers fill in the fields and submit (login) and read back the last message
 * shown (latestMessage). A good login is checked through the Intent it starts, the member_info.dat
 * settings read back through CommonUtility, and an AnalyticsStub log line. Failed logins are
 * checked by their message and by the absence of all of these. Tests that stop the server restart
 * it in a finally block, so the next test finds it running.
 */
package jp.dordalor.sanseido.cssd.members;

import static jp.dordalor.sanseido.cssd.members.MemberScreens.latestMessage;
import static jp.dordalor.sanseido.cssd.members.MemberScreens.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.HashMap;

import jp.dordalor.sanseido.cssd.R;
import jp.dordalor.sanseido.cssd.common.CommonUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.MemberServer;

/** Login, sign-up, forgotten password, and the login screen's checks and result codes. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void startMemberServer() {
        MemberServer.ensureStarted();
    }

    /**
     * With a null name, the extra is left out entirely rather than put as null, which matches how
     * the login is opened with no caller.
     */
    private static LoginActivity open(String activityName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        if (activityName != null) {
            intent.putExtra("ACTIVITY_NAME", activityName);
        }
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Saves the member, logs the login event, opens the screen named by ACTIVITY_NAME, else Home. */
    @Test
    public void goodLoginSavesMemberAndOpensCaller() throws Exception {
        // No extra at all is how common.WebAppInterface opens the login.
        String[][] cases = {{null, HomeWebViewActivity.class.getName()},
                {PointHistoryWebViewActivity.class.getName(), PointHistoryWebViewActivity.class.getName()}};
        for (String[] c : cases) {
            // Each case gets a fresh screen, because a good login finishes the one it ran on.
            LoginActivity a = open(c[0]);
            ((CheckBox) a.findViewById(R.id.show_password_checkbox)).setChecked(true);
            // Ticking the show-password box switches the password field to
            // HideReturnsTransformationMethod, so the typed characters are shown.
            assertTrue(((EditText) a.findViewById(R.id.passwd)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
            login(a, "2501000000017", "book2024");

            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(c[1], next.getComponent().getClassName());
            assertEquals("2501000000017", next.getStringExtra("MEMBER_ID"));
            assertTrue(a.isFinishing());
        }
        // After both logins the settings file holds the member. MEMBER_ID reads back as a long,
        // not as the typed string, alongside both name parts and the password.
        HashMap<String, Object> saved = CommonUtility.loadSettings(RuntimeEnvironment.getApplication(), "member_info.dat");
        assertEquals(2501000000017L, saved.get("MEMBER_ID"));
        assertEquals("勘解由小路", saved.get("NAME1"));
        assertEquals("左衛門三郎太", saved.get("NAME2"));
        assertEquals("book2024", saved.get("PASSWORD"));
        // The login event is logged under the AnalyticsStub tag with action=login and the member
        // id as its label.
        assertTrue(ShadowLog.getLogsForTag("AnalyticsStub").stream()
                .anyMatch(l -> l.msg.contains("action=login") && l.msg.contains("label=2501000000017")));
    }

    /** Empty id or password -> msg_004; id not 13 digits or password not 6-12 letters/digits -> msg_005. */
    @Test
    public void inputCheckMessages() throws Exception {
        // A single screen serves every case because failed checks leave it open. A password of one
        // space counts as empty; the id fails when it has 12 digits, and the password fails at 5
        // characters or when it contains a symbol.
        LoginActivity a = open(null);
        Object[][] cases = {{"", "book2024", R.string.msg_004}, {"2501000000017", " ", R.string.msg_004},
                {"250100000001", "book2024", R.string.msg_005}, {"2501000000017", "book1", R.string.msg_005},
                {"2501000000017", "book2024!", R.string.msg_005}};
        for (Object[] c : cases) {
            ((EditText) a.findViewById(R.id.memberid)).setText((String) c[0]);
            ((EditText) a.findViewById(R.id.passwd)).setText((String) c[1]);
            a.findViewById(R.id.go_login_btn).performClick();
            assertEquals(c[0] + "/" + c[1], a.getString((Integer) c[2]), latestMessage());
        }
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Wrong password (8) -> msg_001, invalid member (3) -> msg_005, lapsed (7) -> msg_015, no server -> msg_018. */
    @Test
    public void failedLoginsShowTheirMessage() throws Exception {
        LoginActivity a = open(null);
        Object[][] cases = {{"2501000000017", "wrong123", R.string.msg_001},
                {"2501000000048", "invalid4", R.string.msg_005}, {"2501000000055", "lapsed5", R.string.msg_015}};
        for (Object[] c : cases) {
            login(a, (String) c[0], (String) c[1]);
            assertEquals(a.getString((Integer) c[2]), latestMessage());
        }
        // With the server stopped, the same good credentials give msg_018. The finally block
        // restarts the server even if the assertion fails.
        MemberServer.stop();
        try {
            login(a, "2501000000017", "book2024");
            assertEquals(a.getString(R.string.msg_018), latestMessage());
        } finally {
            MemberServer.ensureStarted();
        }
        assertNull(shadowOf(a).getNextStartedActivity());
        // A failed login saves nothing, so no settings file exists afterwards.
        assertNull(CommonUtility.loadSettings(a, "member_info.dat"));
    }

    /** A member-server answer with an ERROR element keeps its code and message, and what follows it. */
    @Test
    public void errorElementOfAnAnswerIsKept() {
        // parseXmlData turns numeric text into Integer values (101 and 8) and a nested element
        // into a nested HashMap. RESULT_CODE, which comes after the ERROR element, is still read.
        HashMap<String, Object> answer = CommonUtility.parseXmlData("<?xml version='1.0' encoding='UTF-8' ?><RESPONSE_IF0201>"
                + "<ERROR><ERROR_CODE>101</ERROR_CODE><ERROR_MESSAGE>会員IDが違います</ERROR_MESSAGE></ERROR>"
                + "<RESULT_CODE>8</RESULT_CODE></RESPONSE_IF0201>");
        HashMap<?, ?> error = (HashMap<?, ?>) answer.get("ERROR");
        assertEquals(101, error.get("ERROR_CODE"));
        assertEquals("会員IDが違います", error.get("ERROR_MESSAGE"));
        assertEquals(8, answer.get("RESULT_CODE"));
    }

    /** The sign-up button opens the bridge's answer in the browser, new_entry_url when the bridge fails. */
    @Test
    public void signUpOpensBridgeUrlElseNewEntryUrl() throws Exception {
        LoginActivity a = open(null);
        // The sign-up button asks the member server on a worker thread, so awaitWorker has to run
        // before the started Intent can be read.
        a.findViewById(R.id.btn_newEntry).performClick();
        MemberScreens.awaitWorker();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:18080/mypage/EntryForm.action", view.getDataString());

        // With the server stopped the request fails, and the button falls back to new_entry_url.
        MemberServer.stop();
        try {
            a.findViewById(R.id.btn_newEntry).performClick();
            MemberScreens.awaitWorker();
        } finally {
            MemberServer.ensureStarted();
        }
        view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(a.getString(R.string.new_entry_url), view.getDataString());
    }

    /** The forgotten-password link opens change_password_url in the browser. */
    @Test
    public void forgottenPasswordLinkOpensChangePasswordUrl() {
        LoginActivity a = open(null);
        // No worker is awaited here, because the link starts its browser Intent directly.
        a.findViewById(R.id.passwordHelpText).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(a.getString(R.string.change_password_url), view.getDataString());
    }
}
