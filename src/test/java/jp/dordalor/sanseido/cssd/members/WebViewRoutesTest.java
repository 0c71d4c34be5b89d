/*
 * Calls each screen's WebViewClient directly with chosen URLs and errors, then checks the next
 * started intent. tel: opens the phone app, mailto: becomes a send intent, in-site URLs stay in
 * the WebView, and other hosts go to the browser. ROUTED pairs each screen with its WebView id and
 * one in-site URL. A member is saved before every test, so gated screens open instead of
 * redirecting to login. Home has its own routes for Login.action queries, three screens return
 * Home on RequestUpdate.action, and each screen swaps in an asset page on network errors.
 */
package jp.dordalor.sanseido.cssd.members;

import static jp.dordalor.sanseido.cssd.members.Screens.client;
import static jp.dordalor.sanseido.cssd.members.Screens.next;
import static jp.dordalor.sanseido.cssd.members.Screens.nextTarget;
import static jp.dordalor.sanseido.cssd.members.Screens.open;
import static jp.dordalor.sanseido.cssd.members.Screens.saveMember;
import static jp.dordalor.sanseido.cssd.members.Screens.web;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.dordalor.sanseido.cssd.PostRecordingWebView;
import jp.dordalor.sanseido.cssd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** What each screen's WebViewClient does with the URLs and load errors it is given. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class WebViewRoutesTest {

    /**
     * Prefix of in-site links; the in-site URLs in ROUTED and Home's links are built on it.
     */
    private static final String SITE = "http://localhost:18080/mypage/";
    /**
     * A host outside the site, which every routed screen must hand to the browser.
     */
    private static final String OUTSIDE = "https://maps.example/shop?id=1";

    /** Screens with their own copy of the tel/mailto/in-site/browser routes, and one in-site link each. */
    private static final Object[][] ROUTED = {
            {PointHistoryWebViewActivity.class, R.id.pointhistoryWebView, SITE + "PointHistoryDetail.action"},
            {PurchaseHistoryWebViewActivity.class, R.id.purchaseHistoryWebView, SITE + "PurchaseHistoryDetail.action"},
            {SpeedOrderWebViewActivity.class, R.id.speedOrderWebView, SITE + "SpeedOrderConfirm.action"},
            {StampWebViewActivity.class, R.id.stampWebView, SITE + "StampCard.action"},
            {MyProfileWebViewActivity.class, R.id.myProfileWebView, SITE + "profile/ProfileUpdate.action"},
            {BooksSearchWebViewActivity.class, R.id.booksSearchWebView, "http://localhost:18080/booksearch/BookSearchExec.action"},
            {BooksFavoriteWebViewActivity.class, R.id.favoriteWebView, SITE + "BookFavoriteDelete.action"},
    };

    @Before
    public void member() {
        saveMember();
    }

    private static Activity screen(Object[] row) {
        return open(((Class<?>) row[0]).asSubclass(Activity.class));
    }

    @Test
    public void telAndMailtoGoToPhoneAndMailApps() {
        for (Object[] row : ROUTED) {
            Activity s = screen(row);
            String name = s.getClass().getSimpleName();
            WebView view = s.findViewById((Integer) row[1]);
            WebViewClient c = client(s, (Integer) row[1]);

            // True means the client took the URL itself and the WebView does not load it.
            assertTrue(name, c.shouldOverrideUrlLoading(view, "tel:0312345678"));
            assertEquals(name, Intent.ACTION_VIEW + " tel:0312345678", nextTarget(s));

            // The query part is split off: the address becomes the one EXTRA_EMAIL entry and the
            // subject value becomes EXTRA_SUBJECT.
            assertTrue(name, c.shouldOverrideUrlLoading(view, "mailto:shop@localhost?subject=Q"));
            Intent mail = next(s);
            assertEquals(name, Intent.ACTION_SEND, mail.getAction());
            assertArrayEquals(name, new String[] {"shop@localhost"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertEquals(name, "Q", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        }
    }

    @Test
    public void telWithoutAPhoneAppKeepsTheScreen() {
        // With activity checking on, starting an intent nothing resolves throws
        // ActivityNotFoundException, so the client must handle that itself to still return true
        // with the screen left open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // a tablet: nothing answers tel:
        for (Object[] row : ROUTED) {
            Activity s = screen(row);
            assertTrue(s.getClass().getSimpleName(),
                    client(s, (Integer) row[1]).shouldOverrideUrlLoading(s.findViewById((Integer) row[1]), "tel:0312345678"));
            assertFalse(s.isFinishing());
        }
    }

    @Test
    public void inSiteLinksStayAndOthersGoToTheBrowser() {
        for (Object[] row : ROUTED) {
            Activity s = screen(row);
            String name = s.getClass().getSimpleName();
            WebView view = s.findViewById((Integer) row[1]);
            WebViewClient c = client(s, (Integer) row[1]);
            // False lets the WebView load the in-site link, and no intent is started.
            assertFalse(name, c.shouldOverrideUrlLoading(view, (String) row[2]));
            assertNull(name, next(s));
            assertTrue(name, c.shouldOverrideUrlLoading(view, OUTSIDE));
            assertEquals(name, Intent.ACTION_VIEW + " " + OUTSIDE, nextTarget(s));
        }
        // Favourites also keep this barcode URL in the WebView, though it is neither under SITE
        // nor on the same port.
        Activity f = open(BooksFavoriteWebViewActivity.class);
        assertFalse(client(f, R.id.favoriteWebView).shouldOverrideUrlLoading(f.findViewById(R.id.favoriteWebView),
                "https://localhost/barcode/BarcodeOnDemand.action?code=1"));
    }

    @Test
    public void homeLinksStayOpenLoginScreensOrGoToTheBrowser() {
        HomeWebViewActivity home = open(HomeWebViewActivity.class);
        WebView view = home.findViewById(R.id.homeWebView);
        WebViewClient c = client(home, R.id.homeWebView);
        // Home's own pages under SITE load in place.
        assertFalse(c.shouldOverrideUrlLoading(view, SITE + "Home2.action"));
        assertFalse(c.shouldOverrideUrlLoading(view, SITE + "HomePointDisplay.action"));
        assertNull(next(home));
        // Only the started intent is checked here; the return value is not asserted.
        c.shouldOverrideUrlLoading(view, SITE + "Login.action?bookfavorite");
        Intent favourite = next(home);
        assertEquals(BooksFavoriteWebViewActivity.class.getName(), favourite.getComponent().getClassName());
        // ACTIVITY_NAME tells the favourites screen it was opened from Home.
        assertEquals(HomeWebViewActivity.class.getName(), favourite.getStringExtra("ACTIVITY_NAME"));
        c.shouldOverrideUrlLoading(view, SITE + "Login.action?stamp");
        assertEquals(StampWebViewActivity.class.getName(), nextTarget(home));
        assertTrue(c.shouldOverrideUrlLoading(view, OUTSIDE));
        assertEquals(Intent.ACTION_VIEW + " " + OUTSIDE, nextTarget(home));
    }

    /** RequestUpdate.action (the page's back button) replaces the screen by Home with the Home tab. */
    @Test
    public void requestUpdateReturnsHome() {
        // Point history, purchase history and my profile are the screens that handle
        // RequestUpdate.action.
        Object[][] screens = {ROUTED[0], ROUTED[1], ROUTED[4]};
        for (Object[] row : screens) {
            Activity s = screen(row);
            String name = s.getClass().getSimpleName();
            WebView view = s.findViewById((Integer) row[1]);
            WebViewClient c = client(s, (Integer) row[1]);
            // Starting an ordinary in-site page must neither start an intent nor finish the
            // screen.
            c.onPageStarted(view, (String) row[2], null);
            assertNull(name, next(s));
            assertFalse(name, s.isFinishing());
            // My profile catches RequestUpdate.action in shouldOverrideUrlLoading; the other two
            // catch it in onPageStarted.
            if (s instanceof MyProfileWebViewActivity) {
                assertTrue(c.shouldOverrideUrlLoading(view, SITE + "RequestUpdate.action"));
            } else {
                c.onPageStarted(view, SITE + "RequestUpdate.action", null);
            }
            Intent home = next(s);
            assertEquals(name, HomeWebViewActivity.class.getName(), home.getComponent().getClassName());
            assertTrue(name, home.getBooleanExtra("KEY_TAB_HOME", false));
            assertTrue(name, s.isFinishing());
        }
    }

    /** A network error (negative code) shows the screen's page from assets and clears history there; a positive code does not. */
    @Test
    public void loadErrorsShowTheErrorPage() throws Exception {
        Object[][] pages = {
                {HomeWebViewActivity.class, R.id.homeWebView, "error_home.html"},
                {PointHistoryWebViewActivity.class, R.id.pointhistoryWebView, "error_point_history.html"},
                {PurchaseHistoryWebViewActivity.class, R.id.purchaseHistoryWebView, "error.html"},
                {SpeedOrderWebViewActivity.class, R.id.speedOrderWebView, "error.html"},
                {StampWebViewActivity.class, R.id.stampWebView, "error.html"},
                {MyProfileWebViewActivity.class, R.id.myProfileWebView, "error_my_profile.html"},
                {BooksSearchWebViewActivity.class, R.id.booksSearchWebView, "error.html"},
                {BooksFavoriteWebViewActivity.class, R.id.favoriteWebView, "error_favorite.html"},
                {CampaignWebViewActivity.class, R.id.campaignWebView, "error_campaign.html"},
        };
        for (Object[] row : pages) {
            Activity s = screen(row);
            String name = s.getClass().getSimpleName();
            // Assets are addressed under the android_asset file URL, and the last loaded URL is
            // compared against that full form.
            String page = "file:///android_asset/" + row[2];
            // Opening the asset fails the test with an IOException if the screen's error page is
            // not packaged.
            s.getAssets().open((String) row[2]).close();
            PostRecordingWebView w = web(s, (Integer) row[1]);
            WebView view = s.findViewById((Integer) row[1]);
            // A positive code such as 500 is not treated as a network error, so the error page is
            // not loaded.
            w.getWebViewClient().onReceivedError(view, 500, "server", "u");
            assertNotEquals(name, page, w.getLastLoadedUrl());
            // ERROR_HOST_LOOKUP is one of the negative network error codes that load the asset
            // page.
            w.getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "lookup", "u");
            assertEquals(name, page, w.getLastLoadedUrl());
            // History is not cleared when the error arrives, only once the error page itself has
            // finished loading.
            assertFalse(name, w.wasClearHistoryCalled());
            w.getWebViewClient().onPageFinished(view, page);
            assertTrue(name, w.wasClearHistoryCalled());
        }
    }
}
