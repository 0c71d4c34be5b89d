/*
 * Tests MemberCardActivity. With no saved member it opens the login and finishes; the login then
 * returns to the card, which shows the member's name, id, barcode and a message. The name's text
 * size and line break depend on the combined length of NAME1 and NAME2. A member id whose check
 * digit does not match still gets a barcode, but also the msg_006 warning. Expected sizes are
 * converted from sp to pixels, because getTextSize reports pixels.
 */
package jp.dordalor.sanseido.cssd.members;

import static jp.dordalor.sanseido.cssd.members.MemberScreens.latestMessage;
import static jp.dordalor.sanseido.cssd.members.MemberScreens.saveMember;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import jp.dordalor.sanseido.cssd.R;
import jp.dordalor.sanseido.cssd.common.BarCodeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.MemberServer;

/** Member card: login gate, name, id, barcode, and its name-size and check-digit rules. */
@RunWith(RobolectricTestRunner.class)
public class MemberCardActivityTest {

    private static float sp(MemberCardActivity card, int size) {
        // Scales the sp size by the screen's display metrics, giving the same pixel value that
        // TextView.getTextSize returns.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, card.getResources().getDisplayMetrics());
    }

    /** No member saved -> login, which returns to the card; the card shows name, id, barcode, msg_002. */
    @Test
    public void cardAsksForLoginThenShowsMember() throws Exception {
        MemberServer.ensureStarted();
        MemberCardActivity first = Robolectric.buildActivity(MemberCardActivity.class).setup().get();
        Intent toLogin = shadowOf(first).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(first.isFinishing());

        // The login is built from the Intent the card started, and that Intent is what lets the
        // good login return to the card.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        MemberScreens.login(login, "2501000000017", "book2024");
        Intent back = shadowOf(login).getNextStartedActivity();
        assertEquals(MemberCardActivity.class.getName(), back.getComponent().getClassName());

        MemberCardActivity card = Robolectric.buildActivity(MemberCardActivity.class, back).setup().get();
        TextView name = (TextView) card.findViewById(R.id.mc_member_name);
        // 5 + 6 characters (> 10): two lines at size 15.
        assertEquals("勘解由小路\n左衛門三郎太　様", name.getText().toString());
        assertEquals(sp(card, 15), name.getTextSize(), 0.01f);
        assertEquals("2501000000017", ((TextView) card.findViewById(R.id.mc_member_id)).getText().toString());
        Bitmap barcode = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.mc_barcode_image)).getDrawable()).getBitmap();
        // Reads all 400 by 150 pixels, with a stride of 400 (one full row), and compares them with
        // BarCodeHelper's own image for the same id, so the drawn barcode must match it pixel for
        // pixel.
        int[] pixels = new int[400 * 150];
        barcode.getPixels(pixels, 0, 400, 0, 0, 400, 150);
        assertArrayEquals(new BarCodeHelper(400, 150, null).makeImage("2501000000017"), pixels);
        assertEquals(card.getString(R.string.msg_002), ((TextView) card.findViewById(R.id.mc_message)).getText().toString());
        // A valid check digit shows no msg_006 warning.
        assertNotEquals(card.getString(R.string.msg_006), latestMessage());
    }

    /** Name size by NAME1+NAME2 length (<=10: 18 on one line, >20: 13, >30: 10); a wrong check digit warns msg_006. */
    @Test
    public void nameSizeRuleAndCheckDigitWarning() {
        // Names of 10 plus 11 characters (21) give size 13 on two lines, and 15 plus 16 (31) give
        // size 10. 2 plus 2 gives size 18, with the parts joined by a full-width space on one
        // line.
        Object[][] cases = {{2501000000024L, "一二三四五六七八九十", "一二三四五六七八九十一", 13, "\n"},
                {2501000000024L, "一二三四五六七八九十一二三四五", "一二三四五六七八九十一二三四五六", 10, "\n"},
                {2501000000033L, "佐藤", "一郎", 18, "　"}};
        for (Object[] c : cases) {
            saveMember((Long) c[0], (String) c[1], (String) c[2]);
            MemberCardActivity card = Robolectric.buildActivity(MemberCardActivity.class).setup().get();
            TextView name = (TextView) card.findViewById(R.id.mc_member_name);
            // The parts are joined by a line break or a full-width space, and the full-width
            // honorific suffix always follows.
            assertEquals(c[1] + (String) c[4] + c[2] + "　様", name.getText().toString());
            assertEquals(sp(card, (Integer) c[3]), name.getTextSize(), 0.01f);
            if ((Long) c[0] == 2501000000033L) {
                // Check digit of 250100000003 is 1, not 3: warned, but the barcode is still drawn.
                assertEquals(card.getString(R.string.msg_006), latestMessage());
                assertNotNull(((ImageView) card.findViewById(R.id.mc_barcode_image)).getDrawable());
            } else {
                // The valid id in the first two cases raises no message at all.
                assertNull(latestMessage());
            }
        }
    }
}
