package jp.dordalor.sanseido.cssd;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView drops postUrl; this shadow records the URL and body a screen posts.
 */
@Implements(WebView.class)
public class PostRecordingWebView extends ShadowWebView {

    public String postedUrl;
    public String postedBody;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        postedBody = new String(postData);
    }
}
