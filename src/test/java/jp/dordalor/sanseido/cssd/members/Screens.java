package jp.dordalor.sanseido.cssd.members;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import jp.dordalor.sanseido.cssd.PostRecordingWebView;
import jp.dordalor.sanseido.cssd.common.CommonUtility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

/** Test support for the web screens: saves a member, opens a screen, reads its WebView and next screen. */
final class Screens {

    static final String MEMBER = "0123456789012";

    private Screens() {
    }

    static void saveMember() {
        HashMap<String, Object> member = new HashMap<String, Object>();
        member.put("MEMBER_ID", 123456789012L);
        member.put("STATUS_DIV", 1);
        member.put("NAME1", "山田");
        member.put("NAME2", "太郎");
        CommonUtility.saveSettings(RuntimeEnvironment.getApplication(), member, "member_info.dat");
    }

    static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent());
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static PostRecordingWebView web(Activity activity, int id) {
        return Shadow.extract((WebView) activity.findViewById(id));
    }

    static WebViewClient client(Activity activity, int id) {
        return web(activity, id).getWebViewClient();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The class name the next started intent opens, or its action and data for an outside app. */
    static String nextTarget(Activity activity) {
        Intent i = next(activity);
        if (i == null) {
            return null;
        }
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getData();
    }
}
