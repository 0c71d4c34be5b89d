/*
 * Tests the card-to-points flow against the stub member server. MemberCardActivity's points button
 * runs a worker that queries the server and then either starts OwnPointActivity with the results
 * and a NOW_DATE extra, or shows msg_012. askPoints saves the member, opens the card, clicks the
 * button and waits through MemberScreens.awaitWorker, so every assertion sees the finished worker.
 * The expected figures depend on what the stub server holds for each member id.
 */
package jp.dordalor.sanseido.cssd.members;

import static jp.dordalor.sanseido.cssd.members.MemberScreens.latestMessage;
import static jp.dordalor.sanseido.cssd.members.MemberScreens.saveMember;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.dordalor.sanseido.cssd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.MemberServer;

/** Own points: the card's button, the points screen and its way back; failure and the expiry fallback. */
@RunWith(RobolectricTestRunner.class)
public class OwnPointActivityTest {

    @Before
    public void startMemberServer() {
        // Runs before every test so the card's worker has a server to answer its query.
        MemberServer.ensureStarted();
    }

    /** Clicks the card's points button for the saved member; returns the card once its worker is done. */
    private static MemberCardActivity askPoints(long memberId, String name1, String name2) throws Exception {
        // The member is stored before the card is built, so the card finds it during setup.
        saveMember(memberId, name1, name2);
        MemberCardActivity card = Robolectric.buildActivity(MemberCardActivity.class).setup().get();
        card.findViewById(R.id.mc_btn_go_own_point).performClick();
        // Returns only after the progress dialog has closed, which is when the worker's result is
        // on screen or in a started intent.
        MemberScreens.awaitWorker();
        return card;
    }

    private static String text(OwnPointActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Date, points, 12/31 of the year and the expiring points; the button returns to the card. */
    @Test
    public void pointsButtonShowsOwnPointsAndReturnsToCard() throws Exception {
        MemberCardActivity card = askPoints(2501000000017L, "勘解由小路", "左衛門三郎太");
        Intent next = shadowOf(card).getNextStartedActivity();
        assertEquals(OwnPointActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(card.isFinishing());

        // Built from the very intent the card started, so the screen shows the extras the worker
        // put there.
        OwnPointActivity points = Robolectric.buildActivity(OwnPointActivity.class, next).setup().get();
        Date now = (Date) next.getSerializableExtra("NOW_DATE");
        // NOW_DATE must be within one minute of the test's clock, showing it was taken when the
        // query ran.
        assertTrue(Math.abs(now.getTime() - System.currentTimeMillis()) < 60000);
        Calendar year = Calendar.getInstance();
        year.setTime(now);
        // Formatted with the default time zone, as the screen is expected to do; a different zone
        // near midnight would change the day.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日現在").format(now), text(points, R.id.op_now_date));
        assertEquals("1250", text(points, R.id.op_own_nowpoint));
        // The expiry line is 31 December of NOW_DATE's own year, not a date taken from the server.
        assertEquals(year.get(Calendar.YEAR) + "年12月31日", text(points, R.id.op_limit_month));
        assertEquals("300", text(points, R.id.op_limit_point));

        points.findViewById(R.id.op_btn_go_member_card).performClick();
        assertEquals(MemberCardActivity.class.getName(), shadowOf(points).getNextStartedActivity().getComponent().getClassName());
        assertTrue(points.isFinishing());
    }

    /** A member the server does not know -> msg_012 and no screen; only KIGENGIRE1_POINT -> it is shown. */
    @Test
    public void unknownMemberFailsAndKigengire1IsTheFallback() throws Exception {
        // For this id the server has no member, so the card shows msg_012 and starts nothing.
        MemberCardActivity card = askPoints(2501000000062L, "高橋", "四郎");
        assertEquals(card.getString(R.string.msg_012), latestMessage());
        assertNull(shadowOf(card).getNextStartedActivity());

        card = askPoints(2501000000024L, "山田", "花子");
        // Opened straight from the card's next intent; the expiring figure below comes from the
        // fallback field.
        OwnPointActivity points = Robolectric.buildActivity(OwnPointActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
        assertEquals("80", text(points, R.id.op_own_nowpoint));
        assertEquals("40", text(points, R.id.op_limit_point));
    }
}
