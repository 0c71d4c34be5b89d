/*
 * Converts a Bitmap once, in the constructor, into a row-major array of one luminance byte per
 * pixel. getRow copies out slices of that array and getMatrix hands back the whole array.
 */
package jp.dordalor.sanseido.cssd.common;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * Bitmap の画素を ZXing が読む輝度（0-255）に変換して渡す LuminanceSource。
 */
public class RGBLuminanceSource extends LuminanceSource {

    /** 1画素1バイトの輝度 */
    private final byte[] luminances;

    public RGBLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        luminances = new byte[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int r = (pixels[i] >> 16) & 0xff;
            int g = (pixels[i] >> 8) & 0xff;
            int b = pixels[i] & 0xff;
            // 緑を重くした近似輝度 (R + 2G + B) / 4
            luminances[i] = (byte) ((r + (g << 1) + b) >> 2);
        }
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        int width = getWidth();
        // The caller's buffer is reused when it is long enough, and only the first width bytes are
        // written.
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        System.arraycopy(luminances, y * width, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        // The internal array itself is returned, so changes made through it alter this source.
        return luminances;
    }
}
