/*
 * Checks the tab bar shared by the member screens: each of five tab buttons starts its screen with
 * exactly one boolean tab extra set, and the started screen checks the matching RadioButton. TABS,
 * KEYS and the first test's screens list are parallel arrays, so index t in one matches index t in
 * the others. The second test shows that the header button opens Home with only the Home tab flag,
 * whatever flags the current screen was given.
 */
package jp.dordalor.sanseido.cssd.members;

import static jp.dordalor.sanseido.cssd.members.Screens.next;
import static jp.dordalor.sanseido.cssd.members.Screens.open;
import static jp.dordalor.sanseido.cssd.members.Screens.saveMember;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import jp.dordalor.sanseido.cssd.PostRecordingWebView;
import jp.dordalor.sanseido.cssd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Tab bar and header button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class TabBarTest {

    /**
     * Order matters: the position of each id must match its key in KEYS and its screen in the
     * test's list.
     */
    private static final int[] TABS = {R.id.tab_home_btn, R.id.tab_purchase_history_btn, R.id.tab_point_history_btn,
            R.id.tab_order_sts_btn, R.id.tab_other_menu_btn};
    private static final String[] KEYS = {"KEY_TAB_HOME", "KEY_TAB_PURCHASE_HISTORY", "KEY_TAB_POINT_HISTORY",
            "KEY_TAB_ORDER_STATUS", "KEY_TAB_MENU"};

    @Test
    public void eachTabOpensItsScreenWithThatTabChecked() {
        // A stored member keeps the gated screens from sending the user to login while they are
        // built.
        saveMember();
        Class<?>[] screens = {HomeWebViewActivity.class, PurchaseHistoryWebViewActivity.class,
                PointHistoryWebViewActivity.class, SpeedOrderWebViewActivity.class, MenuActivity.class};
        // All five clicks come from one menu; each next() reads the intent of the click just made.
        MenuActivity menu = open(MenuActivity.class);
        for (int t = 0; t < TABS.length; t++) {
            menu.findViewById(TABS[t]).performClick();
            Intent intent = next(menu);
            assertEquals(screens[t].getName(), intent.getComponent().getClassName());
            // Building the screen from its intent lets the test check which tab that screen shows
            // as checked.
            Activity screen = Robolectric.buildActivity(screens[t].asSubclass(Activity.class), intent).setup().get();
            for (int k = 0; k < TABS.length; k++) {
                // Missing extras read as false, so exactly one key, the clicked tab's, may be
                // true.
                assertEquals(KEYS[k], k == t, intent.getBooleanExtra(KEYS[k], false));
                assertEquals(screens[t].getSimpleName() + " " + KEYS[k], k == t, ((RadioButton) screen.findViewById(TABS[k])).isChecked());
            }
        }
    }

    /** The header button opens Home with the Home tab, whatever tab the screen had. */
    @Test
    public void headerButtonOpensHomeWithHomeTab() {
        // The menu is opened with the Menu tab flag set and the Home flag explicitly false.
        MenuActivity menu = open(MenuActivity.class, new Intent().putExtra("KEY_TAB_HOME", false).putExtra("KEY_TAB_MENU", true));
        assertTrue(((RadioButton) menu.findViewById(R.id.tab_other_menu_btn)).isChecked());
        menu.findViewById(R.id.btnBarcode).performClick();
        Intent home = next(menu);
        assertEquals(HomeWebViewActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("KEY_TAB_HOME", false));
        // Reading with a default of true and getting false shows the extra is present and false,
        // not just absent.
        assertFalse(home.getBooleanExtra("KEY_TAB_MENU", true));
    }
}
