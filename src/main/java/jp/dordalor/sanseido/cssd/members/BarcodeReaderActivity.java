/*
 * Scans barcodes from the camera preview; when a code passes the check, it looks the number up as
 * an ISBN and opens the e-book detail screen with the result. The surface callback opens the
 * camera, configures it once per opening and registers a single callback buffer. Each preview
 * frame is converted from YUV to RGB and decoded with ZXing, and the buffer is handed back only
 * when nothing usable was read, so frames stop arriving while a search runs. A hit shows a
 * progress dialog and starts a worker thread running run(), which calls the search service and
 * posts to the main-thread handler to dismiss the dialog and show any error. Confirming the error
 * dialog returns the buffer, and scanning resumes.
 */
package jp.dordalor.sanseido.cssd.members;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.dordalor.sanseido.cssd.R;
import jp.dordalor.sanseido.cssd.common.CommonUtility;
import jp.dordalor.sanseido.cssd.common.Constants;
import jp.dordalor.sanseido.cssd.common.InputCheck;
import jp.dordalor.sanseido.cssd.common.RGBLuminanceSource;
import jp.dordalor.sanseido.cssd.common.booklive.BookLiveApiService;
import jp.dordalor.sanseido.cssd.common.exception.SimpleDialogException;
import jp.dordalor.sanseido.cssd.externalif.entity.response.EBOOKSEARCHDETAILITEM;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * バーコード読み取り画面.
 *
 *
 */
public class BarcodeReaderActivity extends Activity implements Runnable {

    /** ログ用 TAG */
    private static final String TAG = "BarcodeReaderActivity";

    /** バーコードリーダー */
    private Reader mReader = new MultiFormatReader();

    /** カメラオブジェクト */
    private Camera mCamera;

    /** カメラバッファ */
    private byte[] mCallbackBuffer;

    /** 読み込み結果 */
    private Result result;

    /** プログレスダイアログ：1 */
    private static final int PROGRESS_DIALOG = 1;

    /** 画面表示：プログレスダイアログ */
    private ProgressDialog progressDialog;

    /** スレッド */
    private Thread thread;

    /** エラーコード保存領域 */
    private int errorCode;

    /** エラーメッセージ保存領域 */
    private String errorMessage = null;

    /** カメラ表示領域の大きさ */
    private SurfaceView surface = null;

    /** 初回サーフェス実行チェックフラグ */
    private boolean firstSurfaceChange = true;

    /**
     * カメラリスナ
     */
    private SurfaceHolder.Callback mSurfaceListener = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
            // This activity owns the camera until surfaceDestroyed, the back key or onDestroy
            // releases it. Each of those paths sets the field to null afterwards.
            BarcodeReaderActivity.this.mCamera = Camera.open();
            // A new camera needs its parameters, callback, buffer and preview set again
            BarcodeReaderActivity.this.firstSurfaceChange = true;
            try {
                BarcodeReaderActivity.this.mCamera.setPreviewDisplay(holder);
            } catch (final IOException e) {
                // On failure the camera is released and set to null. surfaceChanged,
                // onPreviewFrame, the shutter, back and the release paths check for null.
                BarcodeReaderActivity.this.mCamera.release();
                BarcodeReaderActivity.this.mCamera = null;
            }
            Log.i(TAG, "Camera open");
        }

        @Override
        public void surfaceDestroyed(final SurfaceHolder holder) {
            // The preview is stopped before release so frame callbacks end. Setting the field to
            // null lets the back key and onDestroy paths skip a second release.
            if (BarcodeReaderActivity.this.mCamera != null) {
                BarcodeReaderActivity.this.mCamera.stopPreview();
                BarcodeReaderActivity.this.mCamera.release();
                BarcodeReaderActivity.this.mCamera = null;
                Log.i(TAG, "Camera released");
            }
        }

        @Override
        public void surfaceChanged(final SurfaceHolder holder, final int format,
                final int width, final int height) {

            // 一回目だけ呼ぶ
            if (BarcodeReaderActivity.this.firstSurfaceChange
                    && BarcodeReaderActivity.this.mCamera != null) {
                Camera.Size size;
                int previewWidth;
                int previewHeight;

                // カメラ停止
                BarcodeReaderActivity.this.mCamera.stopPreview();


                // プレビュー画像のサイズを設定
                final Camera.Parameters params = BarcodeReaderActivity.this.mCamera
                        .getParameters();
                // 最適のプレビューサイズを取得する
                final List<Camera.Size> supportedPreviewSizes = params
                        .getSupportedPreviewSizes();
                // The surface's current width and height are the target. The chosen preview size
                // is then applied to the surface itself, so the image is shown at the preview's
                // own size.
                size = BarcodeReaderActivity.this.getOptimalPreviewSize(supportedPreviewSizes, width,
                        height);

                previewWidth = size.width;
                previewHeight = size.height;
                params.setPreviewSize(previewWidth, previewHeight);

                // プレビュー画像のサイズに合わせて、サーフェスサイズも設定する
                final ViewGroup.LayoutParams layoutParams = BarcodeReaderActivity.this.surface
                        .getLayoutParams();
                layoutParams.width = previewWidth;
                layoutParams.height = previewHeight;
                BarcodeReaderActivity.this.surface.setLayoutParams(layoutParams);

                // 画像データのバッファ設定(プレビューサイズ * デバイス固有のサイズ / 8)

                final int bufferSize = previewWidth * previewHeight
                        * ImageFormat.getBitsPerPixel(params.getPreviewFormat())
                        / 8;
                // For a 12-bit preview format such as NV21, a 640×480 preview needs 640*480*12/8 =
                // 460800 bytes. This one array is the only buffer ever registered, so the camera
                // delivers a frame only after the array is passed back through addCallbackBuffer.
                BarcodeReaderActivity.this.mCallbackBuffer = new byte[bufferSize];

                // ↓カメラが対応していれば、バーコード向け設定を行う。
                // シーンモード
                final List<String> barcodeScene = params
                        .getSupportedSceneModes();
                // Each barcode-friendly mode is applied only if the camera lists it as supported.
                // A null list means the setting is unsupported, and the camera's default is kept.
                if (barcodeScene != null) {
                    for (int i = 0; i < barcodeScene.size(); i++) {
                        if (barcodeScene.get(i).equals("barcode")) {
                            params.setSceneMode("barcode");
                        }
                    }
                }
                // ホワイトバランス
                final List<String> barcodeBalance = params
                        .getSupportedWhiteBalance();
                if (barcodeBalance != null) {
                    for (int i = 0; i < barcodeBalance.size(); i++) {
                        if (barcodeBalance.get(i).equals("auto")) {
                            params.setWhiteBalance("auto");
                        }
                    }
                }
                // フォーカス
                final List<String> barcodeFocus = params
                        .getSupportedFocusModes();
                if (barcodeFocus != null) {
                    for (int i = 0; i < barcodeFocus.size(); i++) {
                        if (barcodeFocus.get(i).equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                            params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                        }
                    }
                }

                // Parameters are applied before the callback and buffer are registered and the
                // preview restarts. The first frame therefore already uses the preview size that
                // mCallbackBuffer was sized for.
                BarcodeReaderActivity.this.mCamera.setParameters(params);
                // プレビューコールバックを設定
                BarcodeReaderActivity.this.mCamera
                        .setPreviewCallbackWithBuffer(BarcodeReaderActivity.this.mPreviewCallback);
                // バッファの登録
                BarcodeReaderActivity.this.mCamera
                .addCallbackBuffer(BarcodeReaderActivity.this.mCallbackBuffer);
                // カメラ再開
                BarcodeReaderActivity.this.mCamera.startPreview();
                // Later surfaceChanged calls leave the running camera alone, including any brought
                // on by the resize above, until surfaceCreated opens a new one.
                BarcodeReaderActivity.this.firstSurfaceChange = false;
            }
        }
    };

    /**
     * AF部分
     */
    private Camera.AutoFocusCallback mAutoFocusListener = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(final boolean success, final Camera camera) {
        }
    };

    /**
     * カメラリスナ
     */
    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(final byte[] data, final Camera camera) {
            // A frame arriving after a release path has run finds the field null. Nothing is
            // decoded in that case and the buffer is not returned.
            if (BarcodeReaderActivity.this.mCamera == null) {
                Log.i(TAG, "Camera not ready");
                return;
            }

            // バイト配列をイメージに変換
            final Camera.Size size = BarcodeReaderActivity.this.mCamera
                    .getParameters().getPreviewSize();
            // One int per pixel. The frame size comes from the current parameters, which
            // surfaceChanged set to match mCallbackBuffer.
            final int[] rgb = new int[size.width * size.height];
            BarcodeReaderActivity.this.decodeYUV420SP(rgb, data, size.width,
                    size.height);
            Bitmap bitmap = Bitmap.createBitmap(rgb, size.width, size.height,
                    Bitmap.Config.ARGB_8888);

            // 読み取り対象の範囲を切り出す
            final int x = 0;
            final int y = 0;
            final int width = size.width;
            final int height = size.height;
            // The crop region covers the whole frame, so every pixel is handed to the decoder.
            bitmap = Bitmap.createBitmap(bitmap, x, y, width, height);

            // 取得結果を空に
            BarcodeReaderActivity.this.result = null;
            try {
                // バーコードから情報を抽出する
                final RGBLuminanceSource source = new RGBLuminanceSource(
                        bitmap);
                final BinaryBitmap bitmap2 = new BinaryBitmap(
                        new HybridBinarizer(source));
                // 取得情報を設定
                final Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
                // These are ZXing decode hints: PURE_BARCODE treats the image as a plain barcode
                // image, and TRY_HARDER favours accuracy over speed. A frame that fails to decode
                // throws, is caught below, and leaves result null.
                hints.put(DecodeHintType.PURE_BARCODE, true);
                hints.put(DecodeHintType.TRY_HARDER, true);
                // 情報を取得
                BarcodeReaderActivity.this.result = BarcodeReaderActivity.this.mReader
                        .decode(bitmap2, hints);
            } catch (final Exception e) {
                // 読み取れない場合は結果なしとして扱う
            } finally {
                // The same reader instance decodes every frame, so it is reset after each attempt,
                // whether the attempt succeeded or not.
                BarcodeReaderActivity.this.mReader.reset();
                // Returning the buffer here is what requests the next frame. The accepted-code
                // branch keeps the buffer, so no frames are delivered while the ISBN search runs;
                // the error dialog's button hands it back.
                if (BarcodeReaderActivity.this.result == null) {
                    // 読めない場合は再取得
                    // バッファ登録
                    BarcodeReaderActivity.this.mCamera
                            .addCallbackBuffer(BarcodeReaderActivity.this.mCallbackBuffer);
                    return;
                } else {
                    // チェックして問題なかった場合は画面遷移
                    if (InputCheck.checkBarcode(
                            BarcodeReaderActivity.this.result.getText()) == Constants.ISBN_CHECK_NG) {
                        // 読めない場合は再取得
                        // バッファ登録
                        BarcodeReaderActivity.this.mCamera
                                .addCallbackBuffer(BarcodeReaderActivity.this.mCallbackBuffer);
                        return;
                    } else {
                        // プログレスダイアログ表示
                        BarcodeReaderActivity.this.showDialog(PROGRESS_DIALOG);
                        // showDialog runs here on the preview callback's thread, and run()
                        // executes on the new thread. result stays as read for run() because no
                        // later frame can overwrite it until the buffer is returned.
                        BarcodeReaderActivity.this.thread = new Thread(
                                BarcodeReaderActivity.this);
                        BarcodeReaderActivity.this.thread.start();
                    }
                }
            }
        }
    };

    /**
     * プレビューサイズ計算
     *
     * @param sizes カメラからの設定可能なプレビューサイズリスト
     * @param w サーフェスなどの幅
     * @param h サーフェスなどの高さ
     * @return プレビューサイズw
     */
    private Camera.Size getOptimalPreviewSize(final List<Camera.Size> sizes,
            final int w, final int h) {
        // Example: a 1280×720 surface gives targetRatio 1.78. Among 1920×1080, 1280×720 and
        // 640×480, the last (ratio 1.33) is skipped by the 0.05 tolerance, and 1280×720 wins with
        // a height difference of 0. Ties keep the earlier size because the comparison is strict.
        final double ASPECT_TOLERANCE = 0.05;
        final double targetRatio = (double) w / h;
        if (sizes == null) {
            return null;
        }

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        // 最適なプレビューサイズを取得
        for (final Camera.Size size : sizes) {
            final double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // もし、見つからなかった場合は最小の差分が発生すれば採用
        if (optimalSize == null) {
            // When no size is within the tolerance, aspect ratio is ignored and the size with the
            // closest height is taken. Any non-empty list therefore yields a size; an empty list
            // yields null.
            minDiff = Double.MAX_VALUE;
            for (final Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * 変換処理
     *
     * @param rgb rgbデータ
     * @param yuv420sp yuvデータ
     * @param width 画像幅
     * @param height 画像高さ
     */
    private void decodeYUV420SP(final int[] rgb, final byte[] yuv420sp,
            final int width, final int height) {
        // The input is a semi-planar frame: frameSize luma bytes, one per pixel, followed by
        // interleaved chroma pairs, each pair shared by a 2×2 block of pixels.
        final int frameSize = width * height;

        for (int j = 0, yp = 0; j < height; j++) {
            // Chroma for row j starts at frameSize + (j/2)*width, so rows 0 and 1 read the same
            // chroma row. For a 640-wide frame, rows 2 and 3 start at frameSize + 640.
            int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
            for (int i = 0; i < width; i++, yp++) {
                // The luma byte is read unsigned, offset by 16 and floored at 0.
                int y = 0xff & yuv420sp[yp];
                y = y - 16;
                if (y < 0) {
                    y = 0;
                }
                // A new V then U pair is read at each even column and reused for the odd column
                // that follows.
                if ((i & 1) == 0) {
                    v = 0xff & yuv420sp[uvp++];
                    u = 0xff & yuv420sp[uvp++];
                    v = v - 128;
                    u = u - 128;
                }

                // Each channel is computed in fixed point and clamped to 0..262143, an 18-bit
                // range. The shifts below keep the top 8 of those 18 bits.
                int y1192 = 1192 * y;
                int r = y1192 + 1634 * v;
                int g = y1192 - 833 * v - 400 * u;
                int b = y1192 + 2066 * u;

                if (r < 0) {
                    r = 0;
                } else if (r > 262143) {
                    r = 262143;
                }
                if (g < 0) {
                    g = 0;
                } else if (g > 262143) {
                    g = 262143;
                }
                if (b < 0) {
                    b = 0;
                } else if (b > 262143) {
                    b = 262143;
                }

                // Worked example: a luma byte of 235 with neutral chroma (128, 128) gives y = 219
                // and r = g = b = 1192*219 = 261048. (261048 << 6) & 0xff0000 is 0xFE0000, (261048
                // >> 2) & 0xff00 is 0xFE00, and 261048 >> 10 is 0xFE, so the pixel is 0xFFFEFEFE
                // with full alpha. A luma byte of 16 or less with neutral chroma gives opaque
                // black.
                rgb[yp] = 0xff000000 | ((r << 6) & 0xff0000)
                        | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
    }

    @Override
    public void run() {
        // バーコードの読み取り結果
        final String scanNum = this.result.getText();
        // Runs on the worker thread started from onPreviewFrame, so the blocking service call
        // stays off the UI thread. result was set by the frame that triggered the search.
        final BookLiveApiService service = new BookLiveApiService(this);
        EBOOKSEARCHDETAILITEM item = null;

        // エラーメッセージ初期化
        this.errorMessage = null;
        this.errorCode = 0;

        // ISBNで検索
        try {
            // A SimpleDialogException supplies the message and code that the handler later shows.
            // Only that exception type is caught here.
            item = service.getEbookByIsbn(scanNum);
        } catch (final SimpleDialogException ex) {
            // エラー内容を保存
            this.errorMessage = ex.getMessage();
            this.errorCode = ex.getCode();
        }

        // 何も該当しなかった場合
        if (item == null && this.errorMessage == null) {
            // 検索結果が0件の場合は結果なしダイアログを表示
            this.errorMessage = getResources().getString(R.string.msg_011); // 該当データなし
            // ERROR_CODE marks a search that succeeded but found nothing, as distinct from a service
            // error code.
            this.errorCode = Constants.ERROR_CODE;
        }

        // Nothing more is shown once the user has left the reader.
        if (this.errorMessage == null && !isFinishing()) {
            // 正常な場合は詳細画面に遷移する。
            final Intent intent = new Intent(BarcodeReaderActivity.this,
                    EbookSearchDetailActivity.class);
            // On a hit, the item is passed to the detail screen as XML text. If writing fails, the
            // search error is shown instead.
            final Serializer serializer = new Persister();
            final StringWriter writer = new StringWriter();
            try {
                serializer.write(item, writer);
            } catch (final Exception e) {
                // 失敗時はエラーを表示する
                this.errorMessage = Constants.ERROR_MESSAGE;
                this.errorCode = Constants.ERROR_CODE;
                // This path posts to the handler and returns, so the sendEmptyMessage at the end
                // of run is not reached a second time.
                this.handler.sendEmptyMessage(0);
                return;
            }
            // The extra key is the detail activity's name, and the value is the XML text written
            // above.
            intent.putExtra("EbookSearchDetailActivity", writer.toString());
            startActivity(intent);
            finish();
        }

        // プログレスダイアログ消去
        this.handler.sendEmptyMessage(0);
    }

    /**
     * メッセージ受信用 ダイアログ消す
     */
    private Handler handler = new Handler() {
        // The handler was created with no Looper argument while the activity was being
        // constructed, which binds it to the main thread. The dialog work below therefore runs on
        // the UI thread even though run() posts from the worker.
        @Override
        public void handleMessage(final Message msg) {
            // Once the reader is finishing (left during the search, or closed on a hit), nothing
            // more is shown; onDestroy dismisses the dialog.
            if (BarcodeReaderActivity.this.isFinishing()) {
                return;
            }
            // プログレスダイアログ消す
            BarcodeReaderActivity.this.progressDialog = null;
            // progressDialog is cleared first so onDestroy does not dismiss the same dialog again.
            // dismissDialog keeps the managed dialog for the next showDialog.
            BarcodeReaderActivity.this.dismissDialog(PROGRESS_DIALOG);

            // The error dialog's button hands the buffer back to the camera, and that is what
            // restarts frame delivery after a failed lookup.
            if (BarcodeReaderActivity.this.errorMessage != null) {
                // エラーメッセージ表示
                CommonUtility.showSearchDialog(BarcodeReaderActivity.this,
                        null, BarcodeReaderActivity.this.errorMessage,
                        BarcodeReaderActivity.this.errorCode, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog,
                                    final int which) {
                                // カメラを再度開始
                                BarcodeReaderActivity.this.mCamera
                                        .addCallbackBuffer(BarcodeReaderActivity.this.mCallbackBuffer);
                            }
                        }, null);
            }
        }
    };

    /**
     * オートフォーカス制御
     */
    View.OnTouchListener shutterListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            // Touching the shutter area starts an autofocus cycle whose outcome the callback
            // ignores. Returning false leaves the touch unconsumed.
            if (BarcodeReaderActivity.this.mCamera != null) {
                BarcodeReaderActivity.this.mCamera
                        .autoFocus(BarcodeReaderActivity.this.mAutoFocusListener);
            }
            return false;
        }

    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain surface_view and shutter. The camera work starts only once the
        // surface exists and the registered callback fires.
        this.setContentView(R.layout.barcode_reader);
        // カメラ表示領域
        this.surface = (SurfaceView) this.findViewById(R.id.surface_view);
        final SurfaceHolder holder = this.surface.getHolder();
        holder.addCallback(this.mSurfaceListener);
        // プッシュバッファ型に設定
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        final FrameLayout shutter = (FrameLayout) findViewById(R.id.shutter);
        shutter.setOnTouchListener(shutterListener);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // 戻るボタンの場合は終了
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back releases the camera here and sets the field to null, so onDestroy and
            // surfaceDestroyed skip a second release; a repeated back finds it released.
            if (this.mCamera != null) {
                this.mCamera.stopPreview();
                this.mCamera.release();
                this.mCamera = null;
                Log.i(TAG, "Camera released_back");
            }
            this.finish();
            // The camera is already released and the activity is finishing when the event is
            // reported as not handled.
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Only a camera that no earlier path has released is released here, since each of those
        // paths sets the field to null.
        if (this.mCamera != null) {
            this.mCamera.release();
            Log.i(TAG, "Camera released_destroy");
        }
        this.mCamera = null;

        this.mReader = null;
        this.mCallbackBuffer = null;
        this.result = null;

        // A non-null progressDialog means the search dialog is still showing, because the handler
        // nulls the field before dismissing it.
        if (this.progressDialog != null) {
            this.progressDialog = null;
            this.dismissDialog(PROGRESS_DIALOG);
        }
        this.thread = null;
        this.errorMessage = null;
        this.errorCode = 0;

        // cleanupView runs after super.onDestroy and drops the images and backgrounds of the
        // shutter view and everything inside it.
        super.onDestroy();
        // 念のため、Viewを解放する
        cleanupView(this.findViewById(R.id.shutter));
    }

    /**
     * Viewとその子Viewの画像・背景を解放する。
     *
     * @param view 解放対象のView
     */
    public static final void cleanupView(final View view) {
        // ImageButton is tested before ImageView, and both get the same treatment; a SeekBar also
        // loses its progress and thumb drawables. The view must be non-null, since
        // setBackgroundDrawable is called on every view passed in.
        if (view instanceof ImageButton) {
            ((ImageButton) view).setImageDrawable(null);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        } else if (view instanceof SeekBar) {
            final SeekBar seek = (SeekBar) view;
            seek.setProgressDrawable(null);
            seek.setThumb(null);
        }

        view.setBackgroundDrawable(null);

        // Recurses depth-first into each child, so one call on a root clears its whole subtree.
        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;
            final int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                cleanupView(viewGroup.getChildAt(i));
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // showDialog calls this only the first time an id is shown, and later showDialog calls
        // reuse the returned dialog. Ids other than PROGRESS_DIALOG return the superclass result.
        Dialog dialog = super.onCreateDialog(id);
        switch (id) {
            case PROGRESS_DIALOG: // 通信中
                this.progressDialog = new ProgressDialog(this);
                this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                this.progressDialog.setMessage("検索中・・・");
                // The dialog is shown here on creation, and the managed-dialog machinery shows it
                // again once this method returns.
                this.progressDialog.show();
                dialog = this.progressDialog;
                break;
        }
        return dialog;
    }

}
