/*
 * Sends an HTTP request with HttpURLConnection and deserializes the XML response body into the
 * requested class with the Simple XML Persister. The GET and POST entry points both fix the
 * content type to text/xml in UTF-8 and delegate to one private method. That method applies
 * 15-second connect and read timeouts and turns off redirects. I/O failures become a
 * SimpleDialogException asking the user to check the network, while any other failure, such as a
 * body that does not match the class, is logged and yields null.
 */
package jp.dordalor.sanseido.cssd.common.booklive;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.dordalor.sanseido.cssd.common.Constants;
import jp.dordalor.sanseido.cssd.common.exception.SimpleDialogException;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Http通信を行う共通クラス.<br>
 */
public class HttpConnect4Ssd {

    /** ログタグ */
    private final static String logTag = HttpConnect4Ssd.class.getSimpleName();

    /** HTTP GETメソッド名 */
    private final static String HTTP_GET = "GET";

    /** HTTP POSTメソッド名 */
    private final static String HTTP_POST = "POST";

    /** Content-Type値（text/xml） */
    private final static String CONTENT_TYPE_XML = "text/xml";
    /** Content-Type値（application/xml） */
    private final static String CONTENT_TYPE_APPLICATION = "application/xml";
    /** Content-Type値（text/html） */
    private final static String CONTENT_TYPE_HTML = "text/html";

    /** 文字コード（UTF-8） */
    private final static String CHARSET_UTF8 = "UTF-8";
    /** 文字コード（EUC-JP） */
    private final static String CHARSET_EUCJP = "EUC-JP";

    /**
     * POSTリクエストで通信を行う.<br>
     *
     * <ul>
     *   <li>形式：text/xml</li>
     *   <li>文字コード：UTF-8</li>
     * </ul>
     *
     * @param url
     * @param formType シリアライズ／デシリアライズするクラスインスタンス
     * @param clazz シリアライズ／デシリアライズするクラス
     * @return クラスclazzのインスタンス
     * @throws SimpleDialogException
     */
    static <T> T communicateHttpPost(String url, Object formType, Class<T> clazz) throws SimpleDialogException {
        // A non-null formType is serialized by the Persister as the XML request body.
        return communicateHttp(url, formType, HTTP_POST, CHARSET_UTF8, CONTENT_TYPE_XML, clazz);
    }

    /**
     * GETリクエストで通信を行う.<br>
     *
     * <ul>
     *   <li>形式：text/xml</li>
     *   <li>文字コード：UTF-8</li>
     * </ul>
     * @param url
     * @param clazz レスポンスクラス
     * @return クラスclazzのインスタンス
     * @throws SimpleDialogException
     */
    static <T> T communicateHttpGet(String url, Class<T> clazz) throws SimpleDialogException {
        // GET passes no body, but the Content-Type header is still set.
        return communicateHttp(url, null, HTTP_GET, CHARSET_UTF8, CONTENT_TYPE_XML, clazz);
    }

    /**
     * HttpURLConnectionを利用して、XMLによるリクエストを行い、レスポンスXMLをデシリアライズして返却する.<br>
     *
     * @param url
     * @param formType シリアライズするクラスインスタンス
     * @param method GET/POST
     * @param charset 文字コード
     * @param type Content-Type値
     * @param clazz レスポンスクラス
     * @return クラスclazzのインスタンス（デシリアライズ失敗時はnull）
     * @throws SimpleDialogException
     */
    private static <T> T communicateHttp(String url, Object formType, String method, String charset, String type, Class<T> clazz) throws SimpleDialogException {
        Serializer serializer = new Persister();
        HttpURLConnection conn = null;
        OutputStreamWriter osw = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();

            // Output is enabled only for POST, the one method for which a body is written below.
            if (HTTP_POST.equals(method)) {
                conn.setDoOutput(true);
                conn.setDoInput(true);
            }
            conn.setRequestMethod(method);
            conn.setReadTimeout(15000); //読み取りのタイムアウトを15秒
            conn.setConnectTimeout(15000); // 接続に失敗するまでのタイムアウトを15秒

            conn.setRequestProperty("Content-Type", type + "; charset=" + charset);
            // The static call changes the default for HttpURLConnection instances created
            // afterwards, while the instance call covers this connection; with both off, a
            // redirect response is not followed.
            HttpURLConnection.setFollowRedirects(false);
            conn.setInstanceFollowRedirects(false);

            if (HTTP_POST.equals(method)) {
                if (formType != null) {
                    serializer.write(formType, conn.getOutputStream()); //formTypeインスタンスからXMLを生成
                }
                osw = new OutputStreamWriter(conn.getOutputStream());
            }
            // An HTTP error status makes getInputStream throw an IOException, so it is reported as
            // a network failure rather than a deserialization failure.
            return serializer.read(clazz, conn.getInputStream());

        } catch (IOException ie) {
            Log.i(logTag, "接続失敗");
            Log.d(logTag, ie.toString());
            throw new SimpleDialogException("ネットワークが接続されていることをお確かめの上、再度実行して下さい。", Constants.ERROR_CODE, "OK");
        } catch (Exception e) {
            Log.e(logTag, "シリアライズ失敗");
            Log.d(logTag, e.toString());
        } finally {
            try {
                // GET opens no writer; the connection is still disconnected.
                if (osw != null) {
                    osw.close();
                }
                // Exceptions from closing or disconnecting, including a null conn when the
                // connection was never opened, are caught here so they do not replace the method's
                // result or its exception.
                conn.disconnect();
            } catch (Exception e) {
            }
        }
        return null;
    }

}
