/*
 * Tests the e-book ISBN search screen and its detail screen against EbookApiServer, a local HTTPS
 * API that is started once for the class. A search types into the ISBN field and clicks the detail
 * button. It then joins the screen's worker thread, read by reflection from the field trd, and
 * idles the main looper so the posted outcome can be seen: a started Intent or an alert dialog.
 * Paths that depend on API settings run through OtherSettingsSearch, whose getResources returns
 * replaced strings for chosen ids. Both detail tests go through detailIntent, so they rely on the
 * full-width ISBN search succeeding.
 */
package jp.dordalor.sanseido.cssd.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.common.HybridBinarizer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import jp.dordalor.sanseido.cssd.R;
import jp.dordalor.sanseido.cssd.common.RGBLuminanceSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import stubserver.EbookApiServer;

/** E-book search by ISBN, the detail screen, and the search's error paths. */
@RunWith(RobolectricTestRunner.class)
// The app's HttpsURLConnection and the API stand-in use the JVM's own TLS, which cannot start with Conscrypt's EC parameters.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EbookSearchTest {

    /**
     * Runs once before any test, so every search below can reach the API.
     */
    @BeforeClass
    public static void startApi() {
        EbookApiServer.ensureStarted();
    }

    /** The ISBN search screen with some API settings replaced (as a build with other settings would have them). */
    public static class OtherSettingsSearch extends EbookSearchActivity {
        /**
         * Holds every override set so far. Each call to set rebuilds the replacement Resources
         * from the whole map, so earlier overrides stay in force when another is added.
         */
        final Map<Integer, String> settings = new HashMap<>();
        private Resources replaced;

        @Override
        public Resources getResources() {
            // Until set is first called, replaced is null and the activity reads its normal
            // resources.
            return replaced != null ? replaced : super.getResources();
        }

        void set(int id, String value) {
            settings.put(id, value);
            // The replacement is built on super.getResources(), the original resources, not on the
            // earlier replacement, so the wrappers never stack.
            replaced = replacing(super.getResources(), settings);
        }
    }

    /** The app's resources with the given strings replaced. */
    static Resources replacing(Resources base, Map<Integer, String> settings) {
        // The new Resources shares the base's assets, display metrics and configuration, so
        // everything resolves as before. Only getString(int) is overridden, so only that call sees
        // the replaced values; other lookups such as getText still return the originals.
        return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int resId) {
                return settings.containsKey(resId) ? settings.get(resId) : super.getString(resId);
            }
        };
    }

    /** Waits for the screen's worker thread (field name given), then runs what it posted to the main thread. */
    static void finishWorker(Activity screen, Class<?> declaring, String field) throws Exception {
        // getDeclaredField only finds fields declared on the exact class given, which is why
        // callers pass EbookSearchActivity.class even when the screen is the OtherSettingsSearch
        // subclass.
        Field f = declaring.getDeclaredField(field);
        f.setAccessible(true);
        Thread worker = (Thread) f.get(screen);
        // A null field means no thread was started, so there is nothing to join and only the
        // looper is idled.
        if (worker != null) {
            // Waiting is capped at 30 seconds, so a hung request ends in a failed assertion
            // instead of a blocked run. After the join, whatever the worker posted is queued, and
            // idle() runs it.
            worker.join(30000);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogMessage() {
        // Only the most recent dialog is read, so each check has to follow straight after the
        // search that raised it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * The generic type lets a subclass such as OtherSettingsSearch come back as itself after the
     * search.
     */
    private static <T extends EbookSearchActivity> T search(T a, String typed) throws Exception {
        ((EditText) a.findViewById(R.id.isbn)).setText(typed);
        a.findViewById(R.id.go_detail_btn).performClick();
        finishWorker(a, EbookSearchActivity.class, "trd");
        return a;
    }

    private static EbookSearchActivity search(String typed) throws Exception {
        return search(Robolectric.buildActivity(EbookSearchActivity.class).setup().get(), typed);
    }

    private static OtherSettingsSearch withSetting(int id, String value) {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the test-only subclass with the shadow package manager so Robolectric can
        // resolve it when the activity is built.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, OtherSettingsSearch.class));
        OtherSettingsSearch a = Robolectric.buildActivity(OtherSettingsSearch.class).setup().get();
        // The override is applied after setup, so onCreate saw the normal resources; only later
        // reads, such as those made during the search, see the replaced value.
        a.set(id, value);
        return a;
    }

    private static Intent detailIntent() throws Exception {
        // The ISBN is typed with full-width digits and hyphens; its digits are those of
        // 9784160001015, which later tests type in plain half-width form.
        EbookSearchActivity a = search("９７８-４-１６-０００１０１-５");
        Intent next = shadowOf(a).getNextStartedActivity();
        // If no screen was started, the latest dialog's text is put into the failure message to
        // show why.
        assertNotNull("no screen started: " + (ShadowAlertDialog.getLatestAlertDialog() == null ? "" : dialogMessage()), next);
        assertTrue(a.isFinishing());
        return next;
    }

    @Test
    public void j18_typedIsbnWithFullWidthDigitsAndHyphensOpensTheDetailScreen() throws Exception {
        Intent next = detailIntent();
        assertEquals(EbookSearchDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen receives the API's item as an XML string, in an extra named after the
        // detail activity.
        String xml = next.getStringExtra("EbookSearchDetailActivity");
        assertTrue(xml, xml.contains("<title_id>100123</title_id>") && xml.contains("<vol_no>1</vol_no>"));
    }

    @Test
    public void j20_detailScreenShowsTheItemCoverAndPurchaseBarcode() throws Exception {
        EbookSearchDetailActivity d = Robolectric.buildActivity(EbookSearchDetailActivity.class, detailIntent()).setup().get();
        String[][] texts = {
            {"eBookTitle", "月夜の図書館 1巻"}, {"device_pc", "○"}, {"device_ios", "×"}, {"device_android", "○"},
            {"device_windowsPhone", "×"}, {"device_lideo", "×"}, {"device_annotation", "※PCとAndroidでお読みいただけます。"},
            {"author", "山田 花子"}, {"genre", "小説・文芸"}, {"publisher", "みなと書房"}, {"open", "2015年04月01日"},
            {"price", "1,296"}, {"introduction", "月夜にだけ開く不思議な図書館をめぐる物語。"}, {"barcode01_number", "100123-11"},
        };
        // getIdentifier turns each view id name in the table into its resource id, so the expected
        // values can be listed by name.
        for (String[] t : texts) {
            int id = d.getResources().getIdentifier(t[0], "id", d.getPackageName());
            assertEquals(t[0], t[1], ((TextView) d.findViewById(id)).getText().toString());
        }
        // The date is worked out when the test runs. Calendar.MONTH is zero-based, hence the +1;
        // for 1 April the expected text is (2015年4月1日現在), with no zero padding, unlike the open
        // date above.
        Calendar c = Calendar.getInstance();
        assertEquals("(" + c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日現在)",
                ((TextView) d.findViewById(R.id.today)).getText().toString());

        // the purchase barcode reads back as the Code 39 of its text
        Bitmap code39 = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.img_buy_barcode01)).getDrawable()).getBitmap();
        // The bitmap is decoded with ZXing's MultiFormatReader through the app's
        // RGBLuminanceSource, so the check covers what a scanner would read, not how the image was
        // drawn.
        assertEquals("100123-11", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code39)))).getText());

        // the cover arrives from the image_url off the main thread
        ImageView cover = d.findViewById(R.id.ebook_img);
        // Polls at most 300 times, 50 ms apart (about 15 seconds in all), idling the looper each
        // round so the cover the loader posted gets set. It stops as soon as a drawable appears.
        for (int i = 0; i < 300 && cover.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap coverBitmap = ((BitmapDrawable) cover.getDrawable()).getBitmap();
        assertEquals(60, coverBitmap.getWidth());
        assertEquals(80, coverBitmap.getHeight());

        // The barcode button goes back to the search screen and finishes the detail screen.
        d.findViewById(R.id.btn_go_barcode).performClick();
        assertEquals(EbookSearchActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        assertTrue(d.isFinishing());
    }

    @Test
    public void isbnInputCheckStopsBeforeSearching() throws Exception {
        // An empty field gives msg_010, and a partial ISBN such as 978-4-16 gives msg_009. Neither
        // starts a screen, so for these searches trd can be null when finishWorker reads it.
        EbookSearchActivity a = search("");
        assertEquals(a.getString(R.string.msg_010), dialogMessage());
        assertNull(shadowOf(a).getNextStartedActivity());
        a = search("978-4-16");
        assertEquals(a.getString(R.string.msg_009), dialogMessage());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void apiAnswersWithoutASingleEbookShowTheirMessageAndCode() throws Exception {
        // One ISBN brings back the API's own message with no inquiry code attached. Another brings
        // back msg_011 with code -1 appended after a line break.
        EbookSearchActivity a = search("9784043003051");
        assertEquals("この書籍の電子版はありません。", dialogMessage());
        a = search("9784000000000");
        assertEquals(a.getString(R.string.msg_011) + "\n(問い合わせコード：-1)", dialogMessage());
        assertNull(shadowOf(a).getNextStartedActivity());

        // a secret the API does not share: the API's own message with its code 90000
        search(withSetting(R.string.booklive_api_secret, "another-secret"), "9784160001015");
        assertEquals("署名が正しくありません。\n(問い合わせコード：90000)", dialogMessage());

        // nothing listening at the API's address
        int closedPort;
        // Binding to port 0 takes a free loopback port, and the try-with-resources closes it
        // again, so the search below targets a known port where nothing is listening.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        // The API address setting is written as host, port and path with no scheme, the form the
        // replaced value uses here.
        search(withSetting(R.string.booklive_api_uri, "localhost:" + closedPort + "/bl"), "9784160001015");
        assertEquals("ネットワークが接続されていることをお確かめの上、再度実行して下さい。\n(問い合わせコード：-1)", dialogMessage());
    }

    /** Another app holds the camera. */
    @Implements(Camera.class)
    public static class HeldCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            // Every Camera.open call under this shadow throws, which is how the screen finds the
            // camera unavailable.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = HeldCamera.class)
    public void cameraHeldElsewhereHidesTheBarcodeReaderButton() {
        // When opening the camera throws, the search screen hides its barcode-reader button
        // instead of failing to start.
        EbookSearchActivity a = Robolectric.buildActivity(EbookSearchActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.go_barcode_reader_btn).getVisibility());
    }

    @Test
    public void detailScreenWithoutAReadableItemCloses() {
        // Only create runs, so the check happens in onCreate: an item holding nothing but a
        // non-numeric price makes the detail screen finish at once.
        Intent unreadable = new Intent(RuntimeEnvironment.getApplication(), EbookSearchDetailActivity.class)
                .putExtra("EbookSearchDetailActivity", "<item><price>none</price></item>");
        assertTrue(Robolectric.buildActivity(EbookSearchDetailActivity.class, unreadable).create().get().isFinishing());
    }
}
