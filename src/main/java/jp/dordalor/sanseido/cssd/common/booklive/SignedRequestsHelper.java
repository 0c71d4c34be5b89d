/*
 * Builds signed HTTPS request URLs for the BookLive API. sign reads the host, access key and uid
 * from string resources and adds the key and uid to the caller's parameters. It then sorts all
 * parameters by key and percent-encodes them into a canonical query string. It signs the method,
 * host, path and that query with HMAC-SHA256, then percent-encodes the Base64 signature and
 * appends it as the last parameter. hmac depends on the Mac that init creates, and sign runs init
 * first on every call.
 */
package jp.dordalor.sanseido.cssd.common.booklive;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jp.dordalor.sanseido.cssd.R;

import org.apache.commons.codec.binary.Base64;

public final class SignedRequestsHelper {

    /**
     * UTF-8文字コード.
     */
    private static final String UTF8_CHARSET = "UTF-8";

    /**
     * 使用するHMAC暗号名（HmacSHA256）.
     */
    private static final String HMAC_SHA256_ALGORITHM = "HmacSHA256";

    /**
     * 接続プロトコル名（https）.
     */
    private static final String HTTP = "https://";

    /**
     * リクエストメソッド名（GET）.
     */
    private static final String REQUEST_METHOD = "GET";

    /**
     * 秘密鍵を表すクラスのインスタンス.
     */
    private SecretKeySpec secretKeySpec = null;

    /**
     * 暗号処理のクラスのインスタンス.
     */
    private Mac mac = null;

    /**
     * 秘密鍵を署名付きクエリを作成するのに初期化する.<br>
     *
     * @param context 秘密鍵を取得するコンテキスト
     * @throws RuntimeException 初期化に失敗した場合
     */
    private void init(Context context) {
        try {
            // The secret string resource, as UTF-8 bytes, is the HMAC-SHA256 key.
            byte[] secretBytes = context.getResources().getString(R.string.booklive_api_secret).getBytes(UTF8_CHARSET);
            this.secretKeySpec = new SecretKeySpec(secretBytes, HMAC_SHA256_ALGORITHM);
            this.mac = Mac.getInstance(HMAC_SHA256_ALGORITHM);
            this.mac.init(this.secretKeySpec);
        } catch (Exception ne) {
            // Any failure, such as a missing algorithm, is rethrown as an unchecked exception
            // carrying only the original's text, so the SimpleDialogException handling in the
            // services does not catch it.
            throw new RuntimeException(ne.toString());
        }
    }

    /**
     * 署名付きリクエストを作成し、アクセス権を付与するための URL
     * を返します（https://の形で）.<br>
     *
     * @param context コンテキスト
     * @param path パス
     * @param params 送信パラメタ（文字列文字列マップ）
     * @return signed URL
     */
    public String sign(Context context, String path, Map<String, String> params) {

        this.init(context);

        String uri = context.getResources().getString(R.string.booklive_api_uri);
        String access_key = context.getResources().getString(R.string.booklive_api_token);
        String uid = context.getResources().getString(R.string.booklive_api_uid);

        // These puts modify the caller's map, and a caller-supplied access_key or uid is
        // overwritten.
        params.put("access_key", access_key); //アクセスキーの付加
        params.put("uid", uid); //UIDの付加

        // パラメタ群を ASCII の順に配置します
        SortedMap<String, String> sortedParamMap
                = new TreeMap<String, String>(params);
        String canonicalQS = this.canonicalize(sortedParamMap);

        // The signed text mirrors the URL built below: GET, the host, the path wrapped in slashes
        // and the canonical query, each on its own line.
        String toSign = REQUEST_METHOD + "\n"
                + uri + "\n"
                + "/" + path + "/\n"
                + canonicalQS;

        String hmac = this.hmac(toSign);
        // Base64 output can contain +, / and =, which are percent-encoded so they survive as a
        // query value.
        String sig = this.percentEncodeRfc3986(hmac);
        // The signature is appended after the sorted parameters and is not part of the signed text
        // itself.
        String url = HTTP + uri + "/" + path + "/?" + canonicalQS + "&signature=" + sig;

        return url;
    }

    /**
     * HMAC-SHA256アルゴリズムを使って引数の署名を作成する.<br>
     *
     * @param stringToSign 署名する文字列
     * @return HMAC
     */
    private String hmac(String stringToSign) {
        String signature = null;
        try {
            byte[] data = stringToSign.getBytes(UTF8_CHARSET);
            byte[] rawHmac = this.mac.doFinal(data);
            Base64 encoder = new Base64();
            // Base64 output is ASCII, so decoding it with the platform default charset gives the
            // same string.
            signature = new String(encoder.encode(rawHmac));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(UTF8_CHARSET + " is unsupported!", e);
        }
        return signature;
    }

    /**
     * ISO 8601形式でタイムスタンプを作成する. <br>
     *
     * @return timestamp
     */
    private String timestamp() {
        Calendar cal = Calendar.getInstance();
        DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dfm.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dfm.format(cal.getTime());
    }

    /**
     * キーをアルファベット順にソートされたマップを、URLパラ
     * メタ群の文字列に変換します. <br>
     *
     * @param sortedParamMap 文字列文字列マップ
     * @return URLパラメタになる文字列
     */
    private String canonicalize(SortedMap<String, String> sortedParamMap) {
        // An empty map gives an empty query; sign always adds two keys, so it never passes an
        // empty map.
        if (sortedParamMap.isEmpty()) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();
        Iterator<Map.Entry<String, String>> iter
                = sortedParamMap.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, String> kvpair = iter.next();
            // Keys and values are encoded separately, so an = or & inside them cannot be read as a
            // separator.
            buffer.append(percentEncodeRfc3986(kvpair.getKey()));
            buffer.append("=");
            buffer.append(percentEncodeRfc3986(kvpair.getValue()));
            if (iter.hasNext()) {
                buffer.append("&");
            }
        }

        return buffer.toString();
    }

    /**
     * 文字列を RFC 3986 にある通りのパーセント
     * エンコーディングで符号化する. <br>
     *
     * @param str エンコーディングする文字列
     * @return エンコードされた文字列
     */
    private String percentEncodeRfc3986(String str) {
        try {
            // URLEncoder produces form encoding, and the replacements convert it to RFC 3986: +
            // becomes %20, * becomes %2A and %7E goes back to ~. For example, "a b*~" ends as
            // "a%20b%2A~". A literal + in the input is already %2B, so it is not affected.
            str = URLEncoder.encode(str, UTF8_CHARSET);
            str = str.replace("+", "%20");
            str = str.replace("*", "%2A");
            str = str.replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
        }
        return str;
    }
}
