/*
 * Downloads an image on the AsyncTask background thread, decodes it into a Bitmap and sets it on
 * the ImageView on the main thread. Any failure yields null, which leaves the view unchanged.
 */
package jp.dordalor.sanseido.cssd.members.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 画像をバックグラウンドで取得し、取得できたら ImageView に設定するタスク。
 */
public class AsyncTaskHttpRequest extends AsyncTask<Uri.Builder, Void, Bitmap> {

    private static final String TAG = "AsyncTaskHttpRequest";

    private final ImageView imageView;

    public AsyncTaskHttpRequest(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(Uri.Builder... builder) {
        HttpURLConnection conn = null;
        try {
            // Only the first builder is used, and its toString gives the full URL.
            conn = (HttpURLConnection) new URL(builder[0].toString()).openConnection();
            // Connect and read each time out after 15 seconds, and a timeout ends in the catch
            // with null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            InputStream in = conn.getInputStream();
            // decodeStream returns null for data it cannot decode, and onPostExecute skips a null.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            // 取得できない場合は画像なしのまま
            Log.d(TAG, e.toString());
            return null;
        } finally {
            // The finally block disconnects on every path, including errors.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
