/*
 * Tests the barcode reader under Robolectric against a stub e-book API. reader() builds the
 * activity and plays the device's part by creating and sizing the preview surface. frame() draws a
 * synthetic NV21 frame, and deliver() hands it to the camera's preview callback and then calls
 * finishWorker on the reader's thread field. The tests cover a hit opening the detail screen,
 * misses and the error dialog keeping the preview fed, a recreated surface, a camera that cannot
 * preview, and leaving during a slow search.
 */
package jp.dordalor.sanseido.cssd.members;

import static jp.dordalor.sanseido.cssd.members.EbookSearchTest.dialogMessage;
import static jp.dordalor.sanseido.cssd.members.EbookSearchTest.finishWorker;
import static jp.dordalor.sanseido.cssd.members.EbookSearchTest.replacing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;

import jp.dordalor.sanseido.cssd.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import stubserver.EbookApiServer;

/** E-book search by a camera frame holding the book's EAN-13. */
@RunWith(RobolectricTestRunner.class)
// The app's HttpsURLConnection and the API stand-in use the JVM's own TLS, which cannot start with Conscrypt's EC parameters.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BarcodeReaderTest {

    /**
     * The same 640 × 480 size is used for surfaceChanged and for the frames, so the frames match
     * the preview size the reader was told.
     */
    private static final int W = 640;
    private static final int H = 480;

    @BeforeClass
    public static void startApi() {
        // The stub API is started before any test of this class runs.
        EbookApiServer.ensureStarted();
    }

    /** Opens the reader and plays the device's part: the preview surface is created and sized. */
    private static <T extends BarcodeReaderActivity> ActivityController<T> reader(Class<T> cls) {
        // setup() takes the activity through create, start and resume. Robolectric creates no real
        // surface, so newSurface supplies the callbacks.
        ActivityController<T> c = Robolectric.buildActivity(cls).setup();
        newSurface(c.get());
        return c;
    }

    private static BarcodeReaderActivity openReader() {
        return reader(BarcodeReaderActivity.class).get();
    }

    /** The reader with the e-book API at another address (as a build with other settings would have it). */
    public static class OtherApiReader extends BarcodeReaderActivity {
        /**
         * api must be set before the activity is built, because getResources reads it on its first
         * call.
         */
        static String api;
        private Resources replaced;

        @Override
        public Resources getResources() {
            if (replaced == null) {
                // The replaced Resources is cached, so every later lookup of booklive_api_uri
                // inside the reader gets the test address.
                replaced = replacing(super.getResources(), Collections.singletonMap(R.string.booklive_api_uri, api));
            }
            return replaced;
        }
    }

    private static void newSurface(BarcodeReaderActivity a) {
        // These are the callbacks the reader registered on its SurfaceView's holder.
        ShadowSurfaceView.FakeSurfaceHolder holder = Shadow.<ShadowSurfaceView>extract(a.findViewById(R.id.surface_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, PixelFormat.OPAQUE, W, H);
        }
    }

    /** A camera whose preview cannot be shown on the surface. */
    @Implements(Camera.class)
    public static class NoPreviewCamera extends ShadowCamera {
        @Implementation
        protected void setPreviewDisplay(SurfaceHolder holder) {
            // The generic E is inferred as RuntimeException, which lets the checked IOException
            // leave a method that does not declare it.
            NoPreviewCamera.<RuntimeException>raise(new IOException("setPreviewDisplay failed"));
        }

        @SuppressWarnings("unchecked")
        private static <E extends Throwable> void raise(Throwable t) throws E {
            // The cast is erased at run time, so t is thrown unchanged.
            throw (E) t;
        }
    }

    private static Camera camera(BarcodeReaderActivity a) throws Exception {
        // Reflection reads the reader's private camera field so its shadow can be driven.
        Field f = BarcodeReaderActivity.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        return (Camera) f.get(a);
    }

    /** An NV21 preview frame: white, with the EAN-13 of the digits drawn black in the middle (none if null). */
    private static byte[] frame(String ean) {
        // An NV21 frame holds a W × H luma plane followed by interleaved chroma at a quarter of
        // the pixel count per channel, which is 640 × 480 × 3 / 2 = 460800 bytes.
        byte[] nv21 = new byte[W * H * 3 / 2];
        Arrays.fill(nv21, 0, W * H, (byte) 235);
        // Chroma bytes of 128 are the neutral midpoint, so the frame has no colour.
        Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
        if (ean != null) {
            // The barcode is written into the luma plane only. A 400 × 160 matrix is centred at x0
            // = (640 − 400) / 2 = 120 and y0 = (480 − 160) / 2 = 160.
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
        // This is an ISBN-prefixed EAN-13 whose check digit 2 matches the BarCodeHelper test.
        deliver(a, "9784102002032");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(EbookSearchDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen receives the stub API's XML response as a string extra.
        String xml = next.getStringExtra("EbookSearchDetailActivity");
        assertTrue(xml, xml.contains("<title_id>200456</title_id>") && xml.contains("<vol_no>3</vol_no>"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void unreadableFramesAndTheErrorDialogKeepThePreviewGoing() throws Exception {
        BarcodeReaderActivity a = openReader();
        // Each frame the reader finishes with re-adds one callback buffer, so this count shows
        // whether the preview was fed again.
        int added = shadowOf(camera(a)).getAddedCallbackBuffers().size();

        deliver(a, null); // nothing to read
        assertEquals(++added, shadowOf(camera(a)).getAddedCallbackBuffers().size());
        // The check digit is valid, but the 490 prefix is not an ISBN prefix, so the buffer is
        // re-added and no dialog appears.
        deliver(a, "4901234567894"); // an EAN-13 that is no ISBN
        assertEquals(++added, shadowOf(camera(a)).getAddedCallbackBuffers().size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        deliver(a, "9784000000000"); // an ISBN the API does not know: the buffer waits for the dialog
        assertEquals(added, shadowOf(camera(a)).getAddedCallbackBuffers().size());
        // The dialog message is msg_011 with the inquiry code -1 on a new line.
        assertEquals(a.getString(R.string.msg_011) + "\n(問い合わせコード：-1)", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, which re-adds the held buffer.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(++added, shadowOf(camera(a)).getAddedCallbackBuffers().size());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aReturnToTheReaderStartsTheNewCamerasPreview() throws Exception {
        BarcodeReaderActivity a = openReader();
        ShadowSurfaceView.FakeSurfaceHolder holder = Shadow.<ShadowSurfaceView>extract(a.findViewById(R.id.surface_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            // Destroying the surface plays the reader being left for the home screen.
            cb.surfaceDestroyed(holder); // home screen
        }
        newSurface(a); // back again
        assertTrue(shadowOf(camera(a)).isPreviewing());
        // A single added buffer means the preview now running belongs to a camera opened after the
        // surface came back.
        assertEquals(1, shadowOf(camera(a)).getAddedCallbackBuffers().size());
    }

    @Test
    @Config(shadows = NoPreviewCamera.class)
    public void aCameraThatCannotPreviewLeavesTheReaderToBeClosed() throws Exception {
        BarcodeReaderActivity a = openReader();
        // The camera field is null because setting the preview display threw.
        assertNull(camera(a));
        // A shutter touch with no camera must not crash the reader.
        a.findViewById(R.id.shutter).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.dispatchKeyEvent(back);
        a.dispatchKeyEvent(back); // held: the key repeats
        assertTrue(a.isFinishing());
    }

    @Test
    public void leavingDuringTheSearchShowsNothingAfterwards() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // OtherApiReader is not in the manifest, so it is registered with the package manager
        // before Robolectric builds it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, OtherApiReader.class));
        Thread worker;
        OtherApiReader a;
        // Port 0 picks a free loopback port and the backlog is 1. The socket accepts the search
        // but never answers, so the worker stays blocked.
        try (ServerSocket slowApi = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            OtherApiReader.api = "localhost:" + slowApi.getLocalPort() + "/bl";
            ActivityController<OtherApiReader> c = reader(OtherApiReader.class);
            a = c.get();
            shadowOf(camera(a)).invokePreviewCallback(frame("9784102002032"));
            Field f = BarcodeReaderActivity.class.getDeclaredField("thread");
            f.setAccessible(true);
            // The worker is taken before destroy so the test can join it afterwards.
            worker = (Thread) f.get(a);
            // accept returns once the reader's search connects. Closing the socket at the end of
            // this block ends the request only after the reader is destroyed.
            try (Socket search = slowApi.accept()) {
                // the search waits for its answer while the user presses back
                a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                c.pause().stop().destroy();
            }
        }
        // The wait is capped at 30 seconds so a stuck worker cannot hang the test.
        worker.join(30000);
        // Idling the main looper runs anything the worker posted back after the reader closed.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so finding one as the latest dialog means no error
        // AlertDialog was created after it.
        assertTrue("no error dialog after the reader closed", latest instanceof ProgressDialog);
        assertFalse(latest.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
