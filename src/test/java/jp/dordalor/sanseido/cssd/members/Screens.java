package jp.dordalor.sanseido.cssd.members;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.dordalor.sanseido.cssd.PostRecordingWebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

/** Test support for the web screens: saves a member, opens a screen, reads its WebView and next screen. */
final class Screens {

    static final String MEMBER = "0123456789012";

    private Screens() {
    }

    static void saveMember() {
        MemberScreens.saveMember(123456789012L, "山田", "太郎");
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
