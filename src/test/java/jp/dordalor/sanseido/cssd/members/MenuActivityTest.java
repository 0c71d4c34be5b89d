/*
 * Checks MenuActivity's list: fifteen rows, each with an icon and a distinct label, and clicks
 * that start the expected screen or hand a URL to an outside app through ACTION_VIEW. The e-book
 * row is gated by the camera permission. The test walks four states: never asked and then denied,
 * refused for good with a shortcut to settings, rationale due and then granted, and already
 * granted. Screens.nextTarget reduces each started intent to one comparable string, and each read
 * consumes that intent, so clicks and reads must alternate.
 */
package jp.dordalor.sanseido.cssd.members;

import static jp.dordalor.sanseido.cssd.members.Screens.next;
import static jp.dordalor.sanseido.cssd.members.Screens.nextTarget;
import static jp.dordalor.sanseido.cssd.members.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;

import jp.dordalor.sanseido.cssd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The other-menu list, its rows and the camera permission in front of the e-book search. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /**
     * Builds a real row view from the adapter and passes the position as both position and id, as
     * a touch on that row would.
     */
    private static void click(MenuActivity menu, int position) {
        ListView list = menu.findViewById(R.id.otherMenuListView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Assumes a dialog has already been shown; it reads the latest dialog's message text.
     */
    private static String lastDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void fifteenRowsEachOpenItsScreenOrPage() {
        MenuActivity menu = open(MenuActivity.class);
        ListView list = menu.findViewById(R.id.otherMenuListView);
        ListAdapter adapter = list.getAdapter();
        assertEquals(15, adapter.getCount());
        HashSet<String> names = new HashSet<String>();
        for (int i = 0; i < 15; i++) {
            View row = adapter.getView(i, null, list);
            assertNotNull(((ImageView) row.findViewById(R.id.menu_icon)).getDrawable());
            names.add(((TextView) row.findViewById(R.id.menu_name)).getText().toString());
        }
        // A repeated label would shrink the set below fifteen.
        assertEquals(15, names.size());

        // The shop list goes to an outside app by URL and leaves the menu open, unlike the rows
        // clicked after it.
        click(menu, MenuActivity.INDEX_SHOP_LIST);
        assertEquals(Intent.ACTION_VIEW + " " + menu.getString(R.string.shop_list_url), nextTarget(menu));
        assertFalse(menu.isFinishing());

        Object[][] rows = {
                {MenuActivity.INDEX_HOME, HomeWebViewActivity.class.getName()},
                {MenuActivity.INDEX_PURCHASE_HISTORY, PurchaseHistoryWebViewActivity.class.getName()},
                {MenuActivity.INDEX_POINT_HISTORY, PointHistoryWebViewActivity.class.getName()},
                {MenuActivity.INDEX_STAMP, StampWebViewActivity.class.getName()},
                {MenuActivity.INDEX_BOOKS_SEARCH, BooksSearchWebViewActivity.class.getName()},
                {MenuActivity.INDEX_BOOKS_FAVORITE, BooksFavoriteWebViewActivity.class.getName()},
                {MenuActivity.INDEX_SPEED_ORDER, SpeedOrderWebViewActivity.class.getName()},
                {MenuActivity.INDEX_MY_PROFILE, MyProfileWebViewActivity.class.getName()},
                {MenuActivity.INDEX_CAMPAIGN, CampaignWebViewActivity.class.getName()},
                {MenuActivity.INDEX_PRIVACY_POLICY, Intent.ACTION_VIEW + " " + menu.getString(R.string.privacy_policy_url)},
                {MenuActivity.INDEX_FAQ_LIST, Intent.ACTION_VIEW + " " + menu.getString(R.string.faq_list_url)},
                {MenuActivity.INDEX_CHANGE_PASSWORD, Intent.ACTION_VIEW + " " + menu.getString(R.string.change_password_url)},
        };
        // Every row is clicked on the same menu, and each nextTarget consumes that row's intent
        // before the next click.
        for (Object[] row : rows) {
            click(menu, (Integer) row[0]);
            assertEquals(row[1], nextTarget(menu));
        }
        // Checked once after the loop, so it shows that at least one row finished the menu.
        assertTrue(menu.isFinishing());
    }

    @Test
    public void ebookRowOpensSearchOnlyWithCamera() {
        MenuActivity menu = open(MenuActivity.class);
        String[] camera = {Manifest.permission.CAMERA};
        // never asked: the system prompt comes first; denied -> msg_013
        click(menu, MenuActivity.INDEX_EBOOK);
        // On the first click the permission has never been asked for, so the menu requests it.
        assertEquals(Manifest.permission.CAMERA, shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
        int code = shadowOf(menu).getLastRequestedPermission().requestCode;
        // Robolectric records the permission request as a started intent; reading it here clears
        // it, so the null check after the denial sees only what the denial started.
        next(menu); // the request itself
        // The request code is kept and reused for the later grant, so the menu is expected to use
        // the same code on each request.
        menu.onRequestPermissionsResult(code, camera, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(menu.getString(R.string.msg_013), lastDialogMessage());
        assertNull(next(menu));

        // asked before (by an earlier menu) and refused for good: msg_014, whose OK opens this app's settings page
        menu = open(MenuActivity.class);
        click(menu, MenuActivity.INDEX_EBOOK);
        // No request intent this time: the menu goes straight to msg_014 without asking.
        assertNull(next(menu));
        assertEquals(menu.getString(R.string.msg_014), lastDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings intent's data is a package: URI naming this app.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:" + menu.getPackageName(), nextTarget(menu));

        // rationale due: the permission is asked for again; granted -> e-book search
        shadowOf(menu.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        click(menu, MenuActivity.INDEX_EBOOK);
        // With the rationale flag set, the menu asks for the permission again.
        assertNotNull(next(menu)); // the request again
        menu.onRequestPermissionsResult(code, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        // A granted result for the same request code opens the e-book search.
        assertEquals(EbookSearchActivity.class.getName(), nextTarget(menu));

        // granted: straight to the e-book search
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A fresh menu after the grant makes no request and opens the search on the first click.
        MenuActivity again = open(MenuActivity.class);
        click(again, MenuActivity.INDEX_EBOOK);
        assertEquals(EbookSearchActivity.class.getName(), nextTarget(again));
    }
}
