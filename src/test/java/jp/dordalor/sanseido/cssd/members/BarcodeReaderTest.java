package jp.dordalor.sanseido.cssd.members;

import static jp.dordalor.sanseido.cssd.members.EbookSearchTest.dialogMessage;
import static jp.dordalor.sanseido.cssd.members.EbookSearchTest.finishWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import java.lang.reflect.Field;
import java.util.Arrays;

import jp.dordalor.sanseido.cssd.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import stubserver.EbookApiServer;

/** J19 e-book search by a camera frame holding the book's EAN-13. */
@RunWith(RobolectricTestRunner.class)
// The app's HttpsURLConnection and the API stand-in use the JVM's own TLS, which cannot start with Conscrypt's EC parameters.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BarcodeReaderTest {

    private static final int W = 640;
    private static final int H = 480;

    @BeforeClass
    public static void startApi() {
        EbookApiServer.ensureStarted();
    }

    /** Opens the reader and plays the device's part: the preview surface is created and sized. */
    private static BarcodeReaderActivity openReader() {
        BarcodeReaderActivity a = Robolectric.buildActivity(BarcodeReaderActivity.class).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = Shadow.<ShadowSurfaceView>extract(a.findViewById(R.id.surface_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, PixelFormat.OPAQUE, W, H);
        }
        return a;
    }

    private static Camera camera(BarcodeReaderActivity a) throws Exception {
        Field f = BarcodeReaderActivity.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        return (Camera) f.get(a);
    }

    /** An NV21 preview frame: white, with the EAN-13 of the digits drawn black in the middle (none if null). */
    private static byte[] frame(String ean) {
        byte[] nv21 = new byte[W * H * 3 / 2];
        Arrays.fill(nv21, 0, W * H, (byte) 235);
        Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
        if (ean != null) {
            BitMatrix m = new EAN13Writer().encode(ean, BarcodeFormat.EAN_13, 400, 160);
            int x0 = (W - m.getWidth()) / 2;
            int y0 = (H - m.getHeight()) / 2;
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    if (m.get(x, y)) {
                        nv21[(y0 + y) * W + x0 + x] = 16;
                    }
                }
            }
        }
        return nv21;
    }

    private static void deliver(BarcodeReaderActivity a, String ean) throws Exception {
        shadowOf(camera(a)).invokePreviewCallback(frame(ean));
        finishWorker(a, BarcodeReaderActivity.class, "thread");
    }

    @Test
    public void j19_frameHoldingTheIsbnBarcodeOpensTheDetailScreen() throws Exception {
        BarcodeReaderActivity a = openReader();
        deliver(a, "9784102002032");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(EbookSearchDetailActivity.class.getName(), next.getComponent().getClassName());
        String xml = next.getStringExtra("EbookSearchDetailActivity");
        assertTrue(xml, xml.contains("<title_id>200456</title_id>") && xml.contains("<vol_no>3</vol_no>"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void unreadableFramesAndTheErrorDialogKeepThePreviewGoing() throws Exception {
        BarcodeReaderActivity a = openReader();
        int added = shadowOf(camera(a)).getAddedCallbackBuffers().size();

        deliver(a, null); // nothing to read
        assertEquals(++added, shadowOf(camera(a)).getAddedCallbackBuffers().size());
        deliver(a, "4901234567894"); // an EAN-13 that is no ISBN
        assertEquals(++added, shadowOf(camera(a)).getAddedCallbackBuffers().size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        deliver(a, "9784000000000"); // an ISBN the API does not know: the buffer waits for the dialog
        assertEquals(added, shadowOf(camera(a)).getAddedCallbackBuffers().size());
        assertEquals(a.getString(R.string.msg_011) + "\n(問い合わせコード：-1)", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(++added, shadowOf(camera(a)).getAddedCallbackBuffers().size());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
