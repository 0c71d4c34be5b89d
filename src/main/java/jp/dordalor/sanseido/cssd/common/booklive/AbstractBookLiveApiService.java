/*
 * Queries the BookLive web API for e-book data through two kinds of request: a search by ISBN and
 * a detail lookup by content IDs. Each protected helper builds a parameter map. The private
 * request methods then take the API path from string resources, sign the URL with
 * SignedRequestsHelper and fetch it with HttpConnect4Ssd. Each response's result code becomes
 * either a return value or a SimpleDialogException carrying the dialog message. The activity given
 * to the constructor supplies both the resources and the log tag, so it must be non-null.
 */
package jp.dordalor.sanseido.cssd.common.booklive;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import jp.dordalor.sanseido.cssd.R;
import jp.dordalor.sanseido.cssd.common.Constants;
import jp.dordalor.sanseido.cssd.common.exception.SimpleDialogException;
import jp.dordalor.sanseido.cssd.externalif.entity.response.EBOOKSEARCHDETAILLIST;
import jp.dordalor.sanseido.cssd.externalif.entity.response.EBOOKSEARCHDETAILRESULT;
import jp.dordalor.sanseido.cssd.externalif.entity.response.EBOOKSEARCHLIST;
import jp.dordalor.sanseido.cssd.externalif.entity.response.EBOOKSEARCHRESULT;
import jp.dordalor.sanseido.cssd.externalif.entity.response.RESPONSEEBOOKSEARCH;
import jp.dordalor.sanseido.cssd.externalif.entity.response.RESPONSEEBOOKSEARCHDETAIL;

import org.apache.commons.lang.StringUtils;

/**
 * ブックライブWebAPIを利用してブックライブの書籍情報を取得するサービスのスーパークラス.<br>
 */
public abstract class AbstractBookLiveApiService {

    /** ログタグ */
    private String logTag;

    /** このサービスを呼び出すアクティビティ */
    private Activity activity;

    /**
     * コンストラクタ.
     *
     * @param activity このサービスを呼び出すアクティビティ
     */
    AbstractBookLiveApiService(Activity activity) {
        // The activity's class name becomes the log tag, and its resources are read on every
        // request.
        this.activity = activity;
        this.logTag = this.activity.getClass().getSimpleName();
    }

    /**
     * コンストラクタ（引数なしは使用不可、呼び出すと例外を投げる）.
     */
    AbstractBookLiveApiService() {
        // Refuses construction without an activity, because every request reads its resources.
        throw new RuntimeException();
    }

    /**
     * 電子書籍の一覧情報を取得する.<br>
     *
     * @param isbn
     * @return
     * @throws SimpleDialogException
     */
    protected EBOOKSEARCHLIST getEbookSearchList(String isbn) throws SimpleDialogException {
        Map<String, String> requestParams = new HashMap<String, String>();
        // Only isbn is set here; sign adds access_key and uid to this same map, so it has to be a
        // mutable map.
        requestParams.put("isbn", isbn);

        EBOOKSEARCHRESULT result = this.itemSearch(requestParams);
        // Anything but exactly one hit, for example an allCount of 0 or 2, yields null instead of
        // an exception, so callers treat null as no single match.
        if (result == null || result.getAllCount() != 1) {
            return null;
        }
        return result.getList();
    }

    /**
     * 電子書籍の詳細情報を取得する.<br>
     *
     * @param ids
     * @return
     * @throws SimpleDialogException
     */
    protected EBOOKSEARCHDETAILLIST getEbookSearchDetailList(String[] ids) throws SimpleDialogException {
        Map<String, String> requestParams = new HashMap<String, String>();
        // Several IDs become one comma-separated cid value, for example {"A_1","B_2"} gives
        // "A_1,B_2".
        requestParams.put("cid", StringUtils.join(ids, ","));

        EBOOKSEARCHDETAILRESULT result = this.item(requestParams);
        // No count check is made here; the detail list is returned as it is, and checking its size
        // is left to the caller.
        if (result == null) {
            return null;
        }

        return result.getList();
    }

    /**
     * 電子書籍の一覧情報を取得する（BookLive Web API）.<br>
     *
     * @throws SimpleDialogException
     */
    private EBOOKSEARCHRESULT itemSearch(Map<String, String> requestParams) throws SimpleDialogException {
        // sign wraps this path segment in slashes when it builds both the signed text and the URL.
        String path = this.activity.getResources().getString(R.string.booklive_api_path_item_search);
        RESPONSEEBOOKSEARCH response = this.communicateHttp(path, requestParams, RESPONSEEBOOKSEARCH.class);
        // A null response means the body could not be deserialized; it is reported as the generic
        // retry error with code ERROR_CODE.
        if (response == null) {
            throw new SimpleDialogException("電子書籍検索処理でエラーが発生しました。\n時間を置いて再度実行してください。", Constants.ERROR_CODE, "OK");
        }

        //レスポンスの処理
        Log.i(logTag, "*** item-search ***");
        Log.i(logTag, "RESULT_CODE: " + response.getResultCd());
        Log.i(logTag, "MESSAGE: " + response.getMessage());
        // Only result code 0 returns a value; every other code throws. Codes 40103, 40104 and
        // 40105 share the no-electronic-edition message with 0 as the exception code. Code 90000
        // passes the server's own message through with its code, and any other code gets the
        // generic retry message with the server's code.
        switch (response.getResultCd()) {
            case 0: //検索結果OK
                return response.getResult();
            case 40103:
            case 40104:
            case 40105:
                throw new SimpleDialogException("この書籍の電子版はありません。", 0, "OK");
            case 90000:
                throw new SimpleDialogException(response.getMessage(), response.getResultCd(), "OK");
            default: //上記に該当しないエラーが発生
                throw new SimpleDialogException("電子書籍検索処理でエラーが発生しました。\n時間を置いて再度実行してください。", response.getResultCd(), "OK");
        }
    }

    /**
     * 電子書籍の詳細情報を取得する（BookLive Web API）.<br>
     *
     * @throws SimpleDialogException
     */
    private EBOOKSEARCHDETAILRESULT item(Map<String, String> requestParams) throws SimpleDialogException {
        String path = this.activity.getResources().getString(R.string.booklive_api_path_item);
        RESPONSEEBOOKSEARCHDETAIL response = this.communicateHttp(path, requestParams, RESPONSEEBOOKSEARCHDETAIL.class);
        if (response == null) {
            throw new SimpleDialogException("電子書籍検索処理でエラーが発生しました。\n時間を置いて再度実行してください。", Constants.ERROR_CODE, "OK");
        }

        //レスポンスの処理
        Log.i(logTag, "*** item ***");
        Log.i(logTag, "RESULT_CODE: " + response.getResultCd());
        Log.i(logTag, "MESSAGE: " + response.getMessage());
        // Repeats the code mapping of itemSearch, so a change to one switch is not reflected in
        // the other.
        switch (response.getResultCd()) {
            case 0: //検索結果OK
                return response.getResult();
            case 40103:
            case 40104:
            case 40105:
                throw new SimpleDialogException("この書籍の電子版はありません。", 0, "OK");
            case 90000:
                throw new SimpleDialogException(response.getMessage(), response.getResultCd(), "OK");
            default: //上記に該当しないエラーが発生
                throw new SimpleDialogException("電子書籍検索処理でエラーが発生しました。\n時間を置いて再度実行してください。", response.getResultCd(), "OK");
        }
    }

    /**
     * APIを呼び出してHttpで通信を行う.<br>
     */
    private final <T> T communicateHttp(String path, Map<String, String> requestParams, Class<T> clazz) throws SimpleDialogException {
        // A new helper per call re-reads the secret and initialises a fresh Mac, so no Mac state
        // carries over between requests.
        final SignedRequestsHelper helper = new SignedRequestsHelper();
        final String signedUrl = helper.sign(this.activity, path, requestParams);
        // Returns null when the body cannot be deserialized, which the callers above turn into an
        // exception, and throws SimpleDialogException on I/O failure.
        return HttpConnect4Ssd.communicateHttpGet(signedUrl, clazz);
    }

}
