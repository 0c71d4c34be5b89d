/*
 * Shows Android alert dialogs, converts between XML and nested HashMaps for HTTP exchanges, and
 * stores maps and byte arrays in app-private files, alongside small string, number, date and
 * network helpers. The static methods share no state except the read-only conversion table used by
 * eisukigoZenToHan. makeTag builds request XML from a map, and parseXmlData turns response XML
 * back into a map keyed by element name. saveSettings and loadSettings pair up through the same
 * file name, and clearSettings deletes that file.
 */
package jp.dordalor.sanseido.cssd.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;

import jp.dordalor.sanseido.cssd.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 共通クラス
 *
 */
public class CommonUtility {

    /**
     * ダイアログ表示
     * 
     * @param context Activity
     * @param strNyuryokuedHead ヘッダ文字列
     * @param strNyuryokuedMsg メッセージ
     */
    public static void showDialog(final Activity context, String strNyuryokuedHead, String strNyuryokuedMsg) {

        // The OK button only records RESULT_OK on the activity; it does not finish the activity,
        // and the dialog closes itself when the button is pressed.
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(strNyuryokuedHead);
        dialogBuilder.setMessage(strNyuryokuedMsg);
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.setResult(Activity.RESULT_OK);
            }
        });
        dialogBuilder.create();
        // show() builds and displays the dialog, so this must be called on the UI thread.
        dialogBuilder.show();
    }
    
    /**
     * 検索ダイアログ表示
     * 
     * @param context Activity
     * @param strNyuryokuedHead ヘッダ文字列
     * @param strNyuryokuedMsg メッセージ
     * @param code コード
     */
    public static void showSearchDialog(final Activity context, String strNyuryokuedHead, String strNyuryokuedMsg, int code) {

        StringBuffer sb = new StringBuffer();
        sb.append(strNyuryokuedMsg);
        
        // A zero code means no inquiry code; any other value, negatives included, adds a second
        // line, so message "msg" with code 123 becomes "msg\n(問い合わせコード：123)".
        if(code != 0){        
            sb.append("\n");
            sb.append("(問い合わせコード：");
            sb.append(code);
            sb.append(")");;
        }
        
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(strNyuryokuedHead);
        dialogBuilder.setMessage(sb);
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.setResult(Activity.RESULT_OK);
            }
        });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * ダイアログ表示シンプル版
     */
    public static void showSimpleDialog(final Activity context, final String message, final String ok) {
        // Unlike showDialog, the caller supplies the button label, and no title is set.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.setResult(Activity.RESULT_OK);
            }
        });
        dialogBuilder.create();
        dialogBuilder.show(); 
    }
    
    /**
     * ダイアログ表示
     * 
     * @param context Context
     * @param title タイトル文字列
     * @param message メッセージ
     * @param listenerOK OKリスナー
     * @param listenerNG NGリスナー
     */
    public static void showDialog(final Context context, final String title, final String message,
            final DialogInterface.OnClickListener listenerOK,
            final DialogInterface.OnClickListener listenerNG) {

        // Button labels come from string resources, so this overload works with any Context, not
        // only an Activity.
        Resources res = context.getResources();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        // A null title leaves the dialog without a title, and a null listenerNG omits the cancel
        // button; the OK button is always present, and a null listenerOK just dismisses the
        // dialog.
        if (title != null) {
            dialogBuilder.setTitle(title);
        }
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(res.getString(R.string.button_ok), listenerOK);
        if (listenerNG != null) {
            dialogBuilder.setNegativeButton(res.getString(R.string.button_cancel), listenerNG);
        }
        // Being cancelable, the dialog closes on the back key without calling either listener.
        dialogBuilder.setCancelable(true);
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        
    }
    
    /**
     * ダイアログ表示
     * 
     * @param context Context
     * @param title タイトル文字列
     * @param message メッセージ
     * @param code コード
     * @param listenerOK OKリスナー
     * @param listenerNG NGリスナー
     */
    public static void showSearchDialog(final Context context, final String title, final String message, final int code, final DialogInterface.OnClickListener listenerOK,
            final DialogInterface.OnClickListener listenerNG) {

        Resources res = context.getResources();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        if (title != null) {
            dialogBuilder.setTitle(title);
        }

        // This uses the same inquiry-code suffix as the Activity overload, and code 0 leaves the
        // message unchanged.
        StringBuffer sb = new StringBuffer();
        sb.append(message);
        
        if(code != 0){        
            sb.append("\n");
            sb.append("(問い合わせコード：");
            sb.append(code);
            sb.append(")");;
        }        
        
        dialogBuilder.setMessage(sb.toString());
        dialogBuilder.setPositiveButton(res.getString(R.string.button_ok), listenerOK);
        if (listenerNG != null) {
            dialogBuilder.setNegativeButton(res.getString(R.string.button_cancel), listenerNG);
        }
        dialogBuilder.setCancelable(true);
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        
    }

    /**
     * HTTPのレスポンスをハッシュマップにセットして返す
     * 
     * @param responseData http通信の結果
     * @return HashMap<String, Object>
     */
    public static HashMap<String, Object> parseXmlData(final String responseData) {

        // Element names are matched ignoring case, but keys keep the case used in the XML, so
        // <mode>x</mode> is stored under "mode", not under Constants.RESPONSE_MODE.
        HashMap<String, Object> hashmap = new HashMap<String, Object>();
        XmlPullParser xmlPullParser = Xml.newPullParser();

        try {
            xmlPullParser.setInput(new ByteArrayInputStream(responseData.getBytes()), "UTF-8");
            String elementName = null;

            HashMap<String, Object> hashmapError = null;
            // 1 XMLの終了まで繰り返す。
            while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {

                // next() has already returned the same event type that getEventType() reads here.
                switch (xmlPullParser.getEventType()) {
                case XmlPullParser.START_TAG:
                    // 2 タグの名前(要素)を取得。
                    elementName = xmlPullParser.getName();
                    // ERROR holds only child elements, so its map is made at its start tag.
                    if (Constants.RESPONSE_ERROR.equalsIgnoreCase(elementName)) {
                        hashmapError = new HashMap<String, Object>();
                    }
                    break;
                case XmlPullParser.TEXT:

                    // Whitespace-only text, such as indentation between tags, is skipped, and kept
                    // values are trimmed.
                    if (xmlPullParser.getText().trim().length() > 0) {
                        String text = xmlPullParser.getText().trim();
                        // RESULT_CODE, SHOP_CODE and STATUS_DIV become Integer and MEMBER_ID
                        // becomes Long, while names and point values stay String; elements not
                        // listed here are dropped. A non-numeric value in a numeric element throws
                        // and ends parsing.
                        if (Constants.RESPONSE_MODE.equalsIgnoreCase(elementName)) {
                            hashmap.put(elementName, text);
                        } else if (Constants.RESPONSE_RESULT_CODE.equalsIgnoreCase(elementName)) {
                            hashmap.put(elementName, Integer.parseInt(text));
                        } else if (Constants.RESPONSE_MEMBER_ID.equalsIgnoreCase(elementName)) {
                            hashmap.put(elementName, Long.parseLong(text));
                        } else if (Constants.RESPONSE_SHOP_CODE.equalsIgnoreCase(elementName)) {
                            hashmap.put(elementName, Integer.parseInt(text));
                        } else if (Constants.RESPONSE_STATUS_DIV.equalsIgnoreCase(elementName)) {
                            hashmap.put(elementName, Integer.parseInt(text));
                        } else if (Constants.RESPONSE_NAME1.equalsIgnoreCase(elementName)) {
                            hashmap.put(elementName, text);
                        } else if (Constants.RESPONSE_NAME2.equalsIgnoreCase(elementName)) {
                            hashmap.put(elementName, text);
                        } else if (Constants.RESPONSE_NOW_POINT.equalsIgnoreCase(elementName)) {
                            hashmap.put(elementName, text);
                        } else if (Constants.RESPONSE_KIGENGIRE1_POINT
                                .equalsIgnoreCase(elementName)) {
                            hashmap.put(elementName, text);
                        } else if (Constants.RESPONSE_KIGENGIRE_POINT.equalsIgnoreCase(elementName)) {
                            hashmap.put(elementName, text);
                        } else if (Constants.RESPONSE_ERROR.equalsIgnoreCase(elementName)) {
                            hashmapError = new HashMap<String, Object>();
                        } else if (Constants.RESPONSE_ERROR_CODE.equalsIgnoreCase(elementName)) {
                            // ERROR_CODE and ERROR_MESSAGE go into the ERROR map, not the
                            // top-level map.
                            hashmapError.put(elementName, Integer.parseInt(text));
                        } else if (Constants.RESPONSE_ERROR_MESSAGE
                                .equalsIgnoreCase(elementName)) {
                            hashmapError.put(elementName, text);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Clearing the name at each end tag stops text that follows a closing tag from
                    // being stored under the element that just closed.
                    elementName = null;
                    break;
                }
            }
            // XMLの終了時にエラー情報を格納
            hashmap.put(Constants.RESPONSE_ERROR, hashmapError);
        } catch (Exception e) {
            // On any failure the partly filled map is returned without an ERROR entry, because
            // that entry is added only after the loop ends; with no ERROR element the entry exists
            // but holds null.
            e.printStackTrace();
        }

        return hashmap;
    }

    /**
     * ハッシュマップから XML文字列に変換して返す
     * 
     * @param hashmap RequestのHashMap
     * @param bao ByteArrayOutputStream
     * @param isFirst 最初か？
     * @return String xmlスマートフォンから送るときのセット
     */
    @SuppressWarnings("unchecked")
    public static String makeTag(final HashMap<String, Object> hashmap, final ByteArrayOutputStream bao, final boolean isFirst) {

        // Each call, including the recursive ones, has its own serializer writing into the shared
        // bao. The return value is the whole content of bao, including anything written before
        // this call.
        XmlSerializer serializer = Xml.newSerializer();

        String xmlString = null;

        try {
            //OutputStreamとencodingを設定
            serializer.setOutput(bao, "UTF-8");
            //タグ生成開始。（先頭のみ）
            if (isFirst) {
                // Only the outermost call (isFirst true) writes the XML declaration and ends the
                // document; nested calls emit bare elements.
                serializer.startDocument("UTF-8", true);
            }

            // Elements follow HashMap iteration order, not insertion order, and values of any
            // other type, null included, produce no element.
            for (Iterator<String> itr = hashmap.keySet().iterator(); itr.hasNext();) {
                String key = itr.next();

                Object value = hashmap.get(key);

                if (value instanceof HashMap) {

                    serializer.startTag("", key);
                    // The flush writes the pending start tag into bao before the nested call
                    // appends the children; without it the children would land ahead of their
                    // parent's tag. Example: {"REQUEST_IF0201": {"MEMBER_ID": 12L}} yields
                    // <REQUEST_IF0201><MEMBER_ID>12</MEMBER_ID></REQUEST_IF0201> after the
                    // declaration.
                    serializer.flush();
                    makeTag((HashMap<String, Object>) value, bao, false);
                    serializer.endTag("", key);

                } else if (value instanceof String) {

                    serializer.startTag("", key);
                    serializer.text((String) value);
                    serializer.endTag("", key);

                } else if (value instanceof Integer) {

                    serializer.startTag("", key);
                    serializer.text(value.toString());
                    serializer.endTag("", key);

                } else if (value instanceof Long) {

                    serializer.startTag("", key);
                    serializer.text(value.toString());
                    serializer.endTag("", key);

                }
            }
            //タグ生成終了。（最後のみ）
            if (isFirst) {
                serializer.endDocument();
            }

            serializer.flush();

            xmlString = bao.toString();

        } catch (Exception e) {
            // Any serializer or I/O error makes the method return null.
            e.printStackTrace();
        }

        return xmlString;
    }


    /**
     * 数字か判定する
     *
     * @param barcode
     * @return 数字か判定する
     */
    public static boolean isNumeric(String barcode) {
        // Long.parseLong accepts an optional leading sign, so "-12" and "+12" count as numeric.
        // "", null, "1.5" and values beyond the long range, such as twenty nines, do not.
        boolean result = true;

        try {
            Long.parseLong(barcode);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * 英数混在か判定する
     *
     * @param str
     * @return　英数混在か判定する
     */
    public static boolean isAlphaNumeric(String str) {
        
        if(str == null) {
            return false;
        }
        
        // Only ASCII letters and digits qualify, and at least one is required, so "" and
        // full-width "１２" give false.
        return str.matches("^[a-zA-Z0-9]+$");
    }

    /**
     * 付属情報データ読み込み
     * 
     * @param context Context
     * @param fileName ファイル名
     * @return 読み込んだHashMap
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> loadSettings(final Context context, final String fileName) {

        // Returns null when the file is missing or unreadable, or when the stored object is not a
        // HashMap; the key and value types are not checked.
        HashMap<String, Object> data = null;

        try (InputStream fis = context.openFileInput(fileName);
                ObjectInputStream ois = new ObjectInputStream(fis)) {

            data = (HashMap<String, Object>) ois.readObject();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * 付属情報データ書き込み
     * 
     * @param context Context
     * @param hashmap 保存するHashMap
     * @param fileName ファイル名
     */
    public static void saveSettings(final Context context, final HashMap<String, Object> hashmap,
            final String fileName) {

        // MODE_PRIVATE replaces any existing file of that name. Every key and value must be
        // serializable, otherwise the write fails and the exception is only printed.
        try (OutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                ObjectOutputStream oos = new ObjectOutputStream(fos)) {

            oos.writeObject(hashmap);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * イメージ読み込み
     * 
     * @param context Context
     * @param fileName ファイル名
     * @return byte[]
     */
    public static byte[] loadImage(final Context context, final String fileName) {

        // Reads in 1024-byte chunks; a missing or unreadable file yields an empty array, never
        // null.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int size = 0;
        try (InputStream fis = context.openFileInput(fileName)) {

            while ((size = fis.read(data)) > 0) {
                baos.write(data, 0, size);
            }

            baos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return baos.toByteArray();
    }

    /**
     * イメージ書き込み
     * 
     * @param context Context
     * @param byteArray 書き込むbyte[]
     * @param fileName ファイル名
     */
    public static void saveSettings(final Context context, final byte[] byteArray,
            final String fileName) {

        // This overload of saveSettings stores raw bytes, which loadImage reads back under the
        // same name; it also replaces the file.
        try (OutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {

            fos.write(byteArray, 0, byteArray.length);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ファイルの消去
     * 
     * @param context Context
     * @param fileName ファイル名
     * @return 消去OKか?
     */
    public static boolean clearSettings(final Context context, final String fileName) {

        boolean rc = false;

        try {

            // deleteFile returns false when no such file exists, so false does not by itself mean
            // an error.
            rc = context.deleteFile(fileName);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rc;
    }
    
    
    /**
     * カンマ区切り
     * @param num
     * @return カンマ区切りの文字列
     */
    public static String getCommaedNum(int num) {
        
        // Groups digits in threes using the default locale's separator, so 1234567 becomes
        // "1,234,567" and -1234 becomes "-1,234".
        DecimalFormat decimalFormat = new DecimalFormat("###,###");
        return decimalFormat.format(num);
    }
    
    /**
     * モバイルかWi-Fiのどちらかに繋がっているか
     * 
     * @param context Context
     * @return 繋がっていたらTRUE
     */
    public static boolean checkNetworkConnectable(final Context context) {
        
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing NetworkInfo, as on a device without that radio, counts as not connected.
        NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); //for 3G 
        NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI); //for Wi-Fi 
        NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;
        NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;

        // Only the CONNECTED state counts, so CONNECTING or any other state on both networks gives
        // false.
        if (NetworkInfo.State.CONNECTED == mobile || NetworkInfo.State.CONNECTED == wifi)  //connected 
        {
            return true;
        } else {
            return false;
        }

    }
    

    /**
     * 日付を整えてみるよ
     *
     * @param dateStr
     * @return　日付を整えてみるよ
     */
    public static String getFormatDate(String dateStr) {

        String ret;

        // Input must start in yyyy/MM/dd HH:mm:ss form. The time is dropped and the result uses 年,
        // 月 and 日 with a two-digit month and day, while unparseable input returns null.
        SimpleDateFormat fromSdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        SimpleDateFormat toSdf = new SimpleDateFormat("yyyy'年'MM'月'dd'日'");

        try {
            ret = toSdf.format(fromSdf.parse(dateStr));

        } catch (ParseException e) {
            e.printStackTrace();
            ret = null;
        }

        return ret;

    }
    
    /**
     * 全角英数記号を半角英数記号に
     *
     * @param str
     * @return　全角英数記号を半角英数記号に
     */
    public static String eisukigoZenToHan(String str) {

        String newStr = "";

        // Each character is looked up in the second column of the table and replaced by the first,
        // so "Ａｂ１－" becomes "Ab1-" and the ideographic space becomes " ". Characters not in the
        // table, such as kana, pass through unchanged.
        for (int i = 0; i < str.length(); i++) {

            String checkStr = str.substring(i, i + 1);
            for (int j = 0; j < eisukigoHanZenTbl.length; j++) {
                if (checkStr.equals(eisukigoHanZenTbl[j][1])) {
                    checkStr = eisukigoHanZenTbl[j][0];
                    break;
                }
            }

            newStr = newStr + checkStr;
        }

        return newStr;
    }  

    /**
     * 変換テーブル定義（共通）
     */
    private static String[][] eisukigoHanZenTbl = { { "!", "！" }, { "\"", "”" }, { "#", "＃" },
            { "$", "＄" }, { "%", "％" }, { "&", "＆" }, { "'", "’" }, { "(", "（" }, { ")", "）" },
            { "*", "＊" }, { "+", "＋" }, { ",", "，" }, { "-", "－" }, { ".", "．" }, { "/", "／" },
            { ":", "：" }, { ";", "；" }, { ">", "＞" }, { "=", "＝" }, { "<", "＜" }, { "?", "？" },
            { "@", "＠" }, { "[", "［" }, { "\\", "￥" }, { "]", "］" }, { "^", "＾" },
            { "_", "＿" }, { "`", "‘" }, { "{", "｛" }, { "|", "｜" }, { "}", "｝" }, { "~", "\uff5e" },
            { " ", "\u3000" }, { "1", "１" }, { "2", "２" }, { "3", "３" }, { "4", "４" }, { "5", "５" },
            { "6", "６" }, { "7", "７" }, { "8", "８" }, { "9", "９" }, { "0", "０" }, { "A", "Ａ" },
            { "B", "Ｂ" }, { "C", "Ｃ" }, { "D", "Ｄ" }, { "E", "Ｅ" }, { "F", "Ｆ" }, { "G", "Ｇ" },
            { "H", "Ｈ" }, { "I", "Ｉ" }, { "J", "Ｊ" }, { "K", "Ｋ" }, { "L", "Ｌ" }, { "M", "Ｍ" },
            { "N", "Ｎ" }, { "O", "Ｏ" }, { "P", "Ｐ" }, { "Q", "Ｑ" }, { "R", "Ｒ" }, { "S", "Ｓ" },
            { "T", "Ｔ" }, { "U", "Ｕ" }, { "V", "Ｖ" }, { "W", "Ｗ" }, { "X", "Ｘ" }, { "Y", "Ｙ" },
            { "Z", "Ｚ" }, { "a", "ａ" }, { "b", "ｂ" }, { "c", "ｃ" }, { "d", "ｄ" }, { "e", "ｅ" },
            { "f", "ｆ" }, { "g", "ｇ" }, { "h", "ｈ" }, { "i", "ｉ" }, { "j", "ｊ" }, { "k", "ｋ" },
            { "l", "ｌ" }, { "m", "ｍ" }, { "n", "ｎ" }, { "o", "ｏ" }, { "p", "ｐ" }, { "q", "ｑ" },
            { "r", "ｒ" }, { "s", "ｓ" }, { "t", "ｔ" }, { "u", "ｕ" }, { "v", "ｖ" }, { "w", "ｗ" },
            { "x", "ｘ" }, { "y", "ｙ" }, { "z", "ｚ" } };
}
