/*
 * Checks the launch path end to end under Robolectric. It saves a member id and starts whichever
 * activity the manifest's launcher intent names. It then asserts that this is the home screen
 * under the app's application class, that the home WebView posted the padded id to home2_url, and
 * that the home tab is checked.
 */
package jp.dordalor.sanseido.cssd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.RadioButton;


import java.util.HashMap;

import jp.dordalor.sanseido.cssd.common.CommonUtility;
import jp.dordalor.sanseido.cssd.members.HomeWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** The launcher entry opens Home, which posts the saved member's id to home2_url. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class StartTest {

    @Test
    public void launcherOpensHomePostingMemberId() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HashMap<String, Object> member = new HashMap<String, Object>();
        // The 12-digit id becomes 0123456789012 once the screen pads it to 13 digits.
        member.put("MEMBER_ID", 123456789012L);
        CommonUtility.saveSettings(app, member, "member_info.dat");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is resolved from the manifest rather than named, so a change of
        // launcher shows up here.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(cls, launch).setup().get();

        assertEquals(HomeWebViewActivity.class, home.getClass());
        assertTrue(home.getApplication() instanceof ClubSanseidoApplication);
        // Shadow.extract returns PostRecordingWebView because @Config installs it as the WebView
        // shadow.
        PostRecordingWebView web = Shadow.extract((WebView) home.findViewById(R.id.homeWebView));
        assertEquals(home.getString(R.string.home2_url), web.postedUrl);
        // The body shows the DecimalFormat padding: one leading zero is added to the 12 digits.
        assertEquals("memberId=0123456789012", web.postedBody);
        RadioButton homeTab = (RadioButton) home.findViewById(R.id.tab_home_btn);
        assertTrue(homeTab.isChecked());
        System.out.println("Home: POST " + web.postedUrl + " body=" + web.postedBody + " checked tab=" + homeTab.getText());
    }
}
