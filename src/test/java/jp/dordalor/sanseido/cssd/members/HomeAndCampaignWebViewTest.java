/*
 * Tests the campaign and home web screens with the PostRecordingWebView shadow, calling their
 * WebViewClient callbacks directly and checking which Intent follows. Home's link routing depends
 * on whether member_info.dat exists: saveMember writes it, and deleting it gives the guest
 * behaviour. The error path goes through the JavaScript bridge that the home screen registers on
 * its WebView.
 */
package jp.dordalor.sanseido.cssd.members;

import static jp.dordalor.sanseido.cssd.members.Screens.client;
import static jp.dordalor.sanseido.cssd.members.Screens.next;
import static jp.dordalor.sanseido.cssd.members.Screens.nextTarget;
import static jp.dordalor.sanseido.cssd.members.Screens.open;
import static jp.dordalor.sanseido.cssd.members.Screens.saveMember;
import static jp.dordalor.sanseido.cssd.members.Screens.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.dordalor.sanseido.cssd.PostRecordingWebView;
import jp.dordalor.sanseido.cssd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Campaign and home page links. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class HomeAndCampaignWebViewTest {

    @Test
    public void campaignStaysOnItsPageAndSendsOtherLinksToBrowser() {
        CampaignWebViewActivity c = open(CampaignWebViewActivity.class);
        PostRecordingWebView w = web(c, R.id.campaignWebView);
        String campaign = c.getString(R.string.campaign_url);
        assertEquals(campaign, w.getLastLoadedUrl());
        WebView view = c.findViewById(R.id.campaignWebView);
        assertTrue(view.getSettings().getUserAgentString().endsWith(" X-Sanseido-app-a"));

        // Loading the campaign URL itself is not overridden and starts nothing. The same URL with
        // a query is overridden and handed to ACTION_VIEW, which nextTarget reports as the action
        // followed by the data URL.
        assertFalse(w.getWebViewClient().shouldOverrideUrlLoading(view, campaign));
        assertNull(next(c));
        assertTrue(w.getWebViewClient().shouldOverrideUrlLoading(view, campaign + "?page=2"));
        assertEquals(Intent.ACTION_VIEW + " " + campaign + "?page=2", nextTarget(c));
    }

    @Test
    public void homePageLinksOpenTheirScreens() {
        saveMember();
        HomeWebViewActivity home = open(HomeWebViewActivity.class);
        WebView view = home.findViewById(R.id.homeWebView);
        WebViewClient c = client(home, R.id.homeWebView);
        String site = "http://localhost:18080/mypage/";

        // With a member saved, each page start below opens its own screen.
        c.onPageStarted(view, "http://localhost:18080/booksearch/BookSearchInit.action", null);
        assertEquals(BooksSearchWebViewActivity.class.getName(), nextTarget(home));
        c.onPageStarted(view, home.getString(R.string.campaign_url), null);
        assertEquals(CampaignWebViewActivity.class.getName(), nextTarget(home));
        c.onPageStarted(view, site + "Stamp.action", null);
        assertEquals(StampWebViewActivity.class.getName(), nextTarget(home));
        c.onPageStarted(view, site + "BookFavorite.action", null);
        assertEquals(BooksFavoriteWebViewActivity.class.getName(), nextTarget(home));
        // Login.action starts nothing while a member is saved.
        c.onPageStarted(view, site + "Login.action", null);
        assertNull(next(home));

        // no member saved: Stamp.action stays on the page, Login.action opens the login for Home
        home.deleteFile("member_info.dat");
        HomeWebViewActivity guest = open(HomeWebViewActivity.class);
        view = guest.findViewById(R.id.homeWebView);
        c = client(guest, R.id.homeWebView);
        c.onPageStarted(view, site + "Stamp.action", null);
        assertNull(next(guest));
        c.onPageStarted(view, site + "Login.action", null);
        Intent login = next(guest);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(HomeWebViewActivity.class.getName(), login.getStringExtra("ACTIVITY_NAME"));
    }

    @Test
    public void homeErrorPageReturnsHomeThroughItsBridge() {
        saveMember();
        HomeWebViewActivity home = open(HomeWebViewActivity.class);
        PostRecordingWebView w = web(home, R.id.homeWebView);
        WebView view = home.findViewById(R.id.homeWebView);
        // A connection error on the posted home URL replaces the page with the bundled
        // error_home.html asset.
        w.getWebViewClient().onReceivedError(view, WebViewClient.ERROR_CONNECT, "refused", w.postedUrl);
        assertEquals("file:///android_asset/error_home.html", w.getLastLoadedUrl());

        ((GoToHomeWnbViewActivity) w.getJavascriptInterface("ErrorHome")).returnToHome();
        Intent again = next(home);
        assertEquals(HomeWebViewActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(again.getBooleanExtra("KEY_TAB_HOME", false));
    }
}
