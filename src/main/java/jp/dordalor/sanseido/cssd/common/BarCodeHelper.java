/*
 * Builds barcode images as opaque ARGB pixel arrays of width × height. EAN-13 modules are
 * assembled here from the L, G and parity tables, and Code 39 modules come from ZXing's
 * Code39Writer. Both end up as a boolean bar array that render scales across the width and copies
 * onto every row. The check-digit methods do no drawing, so a caller appends check characters
 * itself before asking for an image.
 */
package jp.dordalor.sanseido.cssd.common;

import com.google.zxing.EncodeHintType;
import com.google.zxing.oned.Code39Writer;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * バーコード画像（JAN/EAN-13、Code 39）を ARGB の画素配列として作るクラス。
 * 配列は width × height で、Bitmap.setPixels にそのまま渡せる。
 */
public class BarCodeHelper {

    /** Code 39 で使える文字（並び順がチェックデジットの値） */
    private static final String CODE39_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";

    /** EAN-13 の左側奇数パリティ（L）パターン */
    private static final String[] EAN_L = { "0001101", "0011001", "0010011", "0111101", "0100011",
            "0110001", "0101111", "0111011", "0110111", "0001011" };

    /** EAN-13 の左側偶数パリティ（G）パターン */
    private static final String[] EAN_G = { "0100111", "0110011", "0011011", "0100001", "0011101",
            "0111001", "0000101", "0010001", "0001001", "0010111" };

    /** 先頭桁ごとの左6桁のパリティ並び（L/G） */
    private static final String[] EAN_PARITY = { "LLLLLL", "LLGLGG", "LLGGLG", "LLGGGL", "LGLLGG",
            "LGGLLG", "LGGGLL", "LGLGLG", "LGLGGL", "LGGLGL" };

    /** 左右の余白（モジュール数） */
    private static final int QUIET_ZONE = 10;

    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;

    private final int width;
    private final int height;
    /**
     * Only the Code 39 path passes these hints on; the EAN-13 path ignores them.
     */
    private final Map<EncodeHintType, ?> hints;

    /**
     * @param width 画像の幅
     * @param height 画像の高さ
     * @param hints ZXing のエンコードヒント（null で既定）
     */
    public BarCodeHelper(int width, int height, Map<EncodeHintType, ?> hints) {
        this.width = width;
        this.height = height;
        this.hints = hints;
    }

    /**
     * JAN/EAN-13 のチェックデジット（先頭12桁から計算した1桁）を返す。
     */
    public String getCheckDigit13(String code) {
        int sum = 0;
        // Only the first 12 characters are read, so a 13th digit is ignored and a shorter string
        // throws StringIndexOutOfBoundsException. For 978416000101 the weighted sum is
        // 9+21+8+12+1+18+0+0+0+3+0+3 = 75, which gives (10 − 5) % 10 = 5.
        for (int i = 0; i < 12; i++) {
            int digit = code.charAt(i) - '0';
            // 左から奇数桁は1倍、偶数桁は3倍
            sum += (i % 2 == 0) ? digit : digit * 3;
        }
        // The outer % 10 makes a sum ending in 0 give check digit 0 rather than 10.
        return String.valueOf((10 - sum % 10) % 10);
    }

    /**
     * 与えられた数字の EAN-13 バーコード画像を作る。13桁に満たないものは先頭を0で埋める。
     * チェックデジットは検査せず、そのまま描く。
     */
    public int[] makeImage(String code) {
        String digits = StringUtils.leftPad(code, 13, '0');
        int first = digits.charAt(0) - '0';
        // The modules run as start guard 101, six left digits of 7 modules each, centre guard
        // 01010, six right digits and end guard 101, which is 3 + 42 + 5 + 42 + 3 = 95 modules.
        StringBuilder modules = new StringBuilder("101");
        // The first digit gets no bars of its own; through EAN_PARITY it picks L or G for digits 1
        // to 6, so first digit 9 gives LGGLGL.
        for (int i = 1; i <= 6; i++) {
            int digit = digits.charAt(i) - '0';
            modules.append(EAN_PARITY[first].charAt(i - 1) == 'L' ? EAN_L[digit] : EAN_G[digit]);
        }
        modules.append("01010");
        for (int i = 7; i <= 12; i++) {
            // 右側（R）パターンは L の白黒反転
            String l = EAN_L[digits.charAt(i) - '0'];
            // 'x' holds the zeros while the ones turn into zeros, so the two swaps do not
            // overwrite each other.
            modules.append(l.replace('0', 'x').replace('1', '0').replace('x', '1'));
        }
        modules.append("101");

        boolean[] bars = new boolean[modules.length()];
        for (int i = 0; i < bars.length; i++) {
            bars[i] = modules.charAt(i) == '1';
        }
        return render(bars);
    }

    /**
     * 文字列の Code 39 バーコード画像を作る（スタート／ストップ文字は ZXing が付ける）。
     */
    public int[] makeImageCode39(String code) {
        return render(new Code39Writer().encode(code, hints));
    }

    /**
     * 文字列の末尾に Code 39 のモジュラス43チェック文字を付けて返す。
     */
    public static String getCheckDigit43(String code) {
        // Each character adds its index in CODE39_CHARS. For CODE39 the sum is 12+24+13+14+3+9 =
        // 75, and 75 % 43 = 32 selects W.
        int sum = 0;
        for (int i = 0; i < code.length(); i++) {
            sum += CODE39_CHARS.indexOf(code.charAt(i));
        }
        return code + CODE39_CHARS.charAt(sum % 43);
    }

    /**
     * バーの並びを余白付きで幅いっぱいに拡大し、全高の画素にする。
     */
    private int[] render(boolean[] bars) {
        int total = bars.length + QUIET_ZONE * 2;
        // The 20 quiet modules count only toward sizing. With width 400 and the 95 EAN modules,
        // total is 115, moduleWidth is 3 and left is (400 − 285) / 2 = 57.
        int moduleWidth = Math.max(1, width / total);
        int left = (width - bars.length * moduleWidth) / 2;
        int[] row = new int[width];
        for (int x = 0; x < width; x++) {
            int module = (x - left) / moduleWidth;
            // Integer division truncates toward zero, so pixels just left of left would map to
            // module 0; the x >= left test keeps them white.
            row[x] = (x >= left && module < bars.length && bars[module]) ? BLACK : WHITE;
        }
        int[] pixels = new int[width * height];
        // Every row is identical, so one row is built and then copied height times.
        for (int y = 0; y < height; y++) {
            System.arraycopy(row, 0, pixels, y * width, width);
        }
        return pixels;
    }
}
