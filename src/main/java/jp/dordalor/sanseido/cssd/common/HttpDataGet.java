/*
 * Wraps one HttpURLConnection held in the conn field across calls. A connectURL overload opens it,
 * getPostData then sends the request body and reads the whole response, and connectClose releases
 * it. getPostData needs a successful connectURL first; otherwise conn is null and it returns null.
 * Each connectURL call replaces conn, so one instance serves one request at a time.
 */
package jp.dordalor.sanseido.cssd.common;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP要求を出す
 *
 */
public class HttpDataGet {

    /** 接続 */
    private HttpURLConnection conn = null;

    /**
     * URLコネクション確立
     * 
     * @param url 接続先URL
     * @param httpMethod 送信メソッド
     * @return TRUE:OK,FALSE:NG
     */
    public boolean connectURL(String url, String httpMethod) {

        // Starts true and is cleared only by an exception, such as a malformed URL or a refused
        // connection.
        boolean result = true;

        try {
            URL urlHttp = new URL(url);
            conn = (HttpURLConnection) urlHttp.openConnection();

            conn.setRequestMethod(httpMethod);
            conn.setDoOutput(true);
            conn.setDoInput(true);

            conn.connect();

        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * URLコネクション確立（リダイレクトなし）
     * 
     * @param url 接続先URL
     * @param httpMethod 送信メソッド
     * @param contentType コンテントタイプ
     * @param encord エンコード
     * @return TRUE:OK,FALSE:NG
     */
    public boolean connectURL(String url, String httpMethod, String contentType, String encord) {

        boolean result = false;

        try {
            URL urlHttp = new URL(url);
            conn = (HttpURLConnection) urlHttp.openConnection();
            conn.setRequestMethod(httpMethod);
            conn.setDoOutput(true);
            conn.setDoInput(true);

            // Joins both arguments, e.g. "application/x-www-form-urlencoded" and "UTF-8" give
            // "application/x-www-form-urlencoded; charset=UTF-8".
            conn.setRequestProperty("Content-Type", contentType + "; charset=" + encord);

            // setFollowRedirects is static and turns off redirect following for every
            // HttpURLConnection created later in the process, not just this one; a 3xx reply is
            // then read as the response.
            HttpURLConnection.setFollowRedirects(false);
            conn.setInstanceFollowRedirects(false);

            conn.connect();

            result = true;
            
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 送信データポスト,返信取得
     * 
     * @param data 送信データ
     * @return 返信取得文字列
     */
    public String getPostData(String data) {

        String output = null;

        try {

            // 送信
            try (DataOutputStream dataOutStream = new DataOutputStream(conn.getOutputStream())) {
                // writeBytes keeps only the low byte of each char, so data is expected to be
                // ASCII, such as URL-encoded text.
                dataOutStream.writeBytes(data);
                dataOutStream.flush();
            }

            // 返信
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // getInputStream throws on a 4xx or 5xx status, and that case ends with a null result.
            try (InputStream in = conn.getInputStream()) {
                byte[] buff = new byte[2048];

                int size = 0;
                while ((size = in.read(buff)) > 0) {
                    out.write(buff, 0, size);
                }
            }

            out.close();

            // The response bytes are decoded with the platform default charset.
            output = out.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return output;
    }

    /**
     * 通信切断処理
     */
    public void connectClose() {

        // Does nothing if connectURL was never called.
        if (conn != null) {
            conn.disconnect();
        }
    }
}
