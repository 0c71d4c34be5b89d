/*
 * Drives the book-search and favourites web screens under Robolectric, with PostRecordingWebView
 * as the WebView shadow so a test can read back either the last plain load or the URL and body of
 * a POST. Each test opens a screen through the Screens helpers and then calls that screen's
 * WebViewClient callbacks directly with chosen URLs. It checks which screen the resulting Intent
 * targets and whether the calling screen finishes. Whether a member is saved decides how the
 * search screen first loads: with no member it is a plain load, and after saveMember it is a POST
 * carrying memberId.
 */
package jp.dordalor.sanseido.cssd.members;

import static jp.dordalor.sanseido.cssd.members.Screens.MEMBER;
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
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.dordalor.sanseido.cssd.PostRecordingWebView;
import jp.dordalor.sanseido.cssd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Book search and favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class BooksWebViewTest {

    @Test
    public void bookSearchLoadsPostsAndHidesTabsForKeyboard() {
        // No member is stored yet, so the search page arrives through a plain load and postedUrl
        // stays null; the next block shows the same URL being posted once a member exists.
        BooksSearchWebViewActivity guest = open(BooksSearchWebViewActivity.class);
        PostRecordingWebView w = web(guest, R.id.booksSearchWebView);
        assertEquals(guest.getString(R.string.books_search_url), w.getLastLoadedUrl());
        assertNull(w.postedUrl);

        // Storing the member changes how the next screen opens: the same books_search_url is
        // posted, with the member id as the form body.
        saveMember();
        BooksSearchWebViewActivity top = open(BooksSearchWebViewActivity.class);
        w = web(top, R.id.booksSearchWebView);
        assertEquals(top.getString(R.string.books_search_url), w.postedUrl);
        assertEquals("memberId=" + MEMBER, w.postedBody);
        WebView view = top.findViewById(R.id.booksSearchWebView);
        // The app adds its own marker to the end of the WebView's user agent string, and the
        // favourites and campaign tests check for the same suffix.
        assertTrue(view.getSettings().getUserAgentString().endsWith(" X-Sanseido-app-a"));

        // A book_url extra that points at BookSearchDetail.action on the search host is posted as
        // given. The second case uses the same path on another host, and the screen falls back to
        // the default search URL.
        String detail = "http://localhost:18080/booksearch/BookSearchDetail.action?isbn=9784000000000";
        BooksSearchWebViewActivity s = open(BooksSearchWebViewActivity.class, new Intent().putExtra("book_url", detail));
        assertEquals(detail, web(s, R.id.booksSearchWebView).postedUrl);
        BooksSearchWebViewActivity other = open(BooksSearchWebViewActivity.class,
                new Intent().putExtra("book_url", "https://other.example/BookSearchDetail.action"));
        assertEquals(s.getString(R.string.books_search_url), web(other, R.id.booksSearchWebView).postedUrl);

        View root = s.findViewById(R.id.books_search_view);
        View tabs = s.findViewById(R.id.tab_menu);
        // The root is measured at a fixed width of 480 and heights of 1000, then 600, then 1000
        // again. The tab bar is gone after the height shrinks, which is how an opened soft
        // keyboard shows up. It is visible again after the height returns to 1000.
        int width = MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY);
        root.measure(width, MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY));
        root.measure(width, MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY));
        assertEquals(View.GONE, tabs.getVisibility());
        root.measure(width, MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY));
        assertEquals(View.VISIBLE, tabs.getVisibility());
    }

    @Test
    public void bookSearchPageStartsOpenLoginAndHome() {
        // Starting either the login page or the mypage index inside the search view hands off to
        // LoginActivity. The search screen's class name goes along as ACTIVITY_NAME, so the login
        // can return to it.
        String[] pages = {"http://localhost:18080/mypage/Login.action", "http://localhost:18080/mypage/Index.action"};
        for (String page : pages) {
            // A fresh screen is opened for each page because every hand-off finishes the screen
            // that made it; the page URL is the assertion message, so a failure names the page.
            BooksSearchWebViewActivity s = open(BooksSearchWebViewActivity.class);
            client(s, R.id.booksSearchWebView).onPageStarted(s.findViewById(R.id.booksSearchWebView), page, null);
            Intent login = next(s);
            assertEquals(page, LoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals(BooksSearchWebViewActivity.class.getName(), login.getStringExtra("ACTIVITY_NAME"));
            assertTrue(s.isFinishing());
        }
        BooksSearchWebViewActivity s = open(BooksSearchWebViewActivity.class);
        // RequestUpdate.action goes to Home instead of the login, with KEY_TAB_HOME set to true.
        client(s, R.id.booksSearchWebView).onPageStarted(s.findViewById(R.id.booksSearchWebView),
                "http://localhost:18080/booksearch/RequestUpdate.action", null);
        Intent home = next(s);
        assertEquals(HomeWebViewActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("KEY_TAB_HOME", false));
        assertTrue(s.isFinishing());
    }

    @Test
    public void favouritesPostKeepDetailLinksAndReturnHome() {
        saveMember();
        // The favourites screen needs a saved member; with one, it posts memberId to favorite_url
        // in the same way the search screen does.
        BooksFavoriteWebViewActivity f = open(BooksFavoriteWebViewActivity.class);
        PostRecordingWebView w = web(f, R.id.favoriteWebView);
        assertEquals(f.getString(R.string.favorite_url), w.postedUrl);
        assertEquals("memberId=" + MEMBER, w.postedBody);
        WebView view = f.findViewById(R.id.favoriteWebView);
        assertTrue(view.getSettings().getUserAgentString().endsWith(" X-Sanseido-app-a"));

        // The paper-book detail, e-book detail and stock-list links all return false, so the
        // favourites view loads them itself, and next(f) being null confirms that none of them
        // started a screen.
        WebViewClient c = w.getWebViewClient();
        assertFalse(c.shouldOverrideUrlLoading(view, "https://localhost/booksearch/BookSearchDetail.action?isbn=9784000000000"));
        assertFalse(c.shouldOverrideUrlLoading(view, "https://localhost/booksearch/EBookSearchDetail.action?cid=1_1"));
        assertFalse(c.shouldOverrideUrlLoading(view, "http://localhost:18080/booksearch/BookStockList.action?isbn=1"));
        assertNull(next(f));

        // When the mypage Home.action page starts, the favourites screen hands back to
        // HomeWebViewActivity and finishes.
        c.onPageStarted(view, "http://localhost:18080/mypage/Home.action", null);
        assertEquals(HomeWebViewActivity.class.getName(), nextTarget(f));
        assertTrue(f.isFinishing());
    }
}
