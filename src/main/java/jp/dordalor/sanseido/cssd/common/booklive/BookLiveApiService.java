/*
 * Resolves an ISBN to one BookLive e-book detail record by chaining the two inherited lookups. The
 * ISBN search yields a title ID and a volume number, which are joined into a content ID for the
 * detail request. An empty or ambiguous result at either step becomes null, while API and network
 * errors surface as SimpleDialogException from the superclass.
 */
package jp.dordalor.sanseido.cssd.common.booklive;

import android.app.Activity;

import jp.dordalor.sanseido.cssd.common.exception.SimpleDialogException;
import jp.dordalor.sanseido.cssd.externalif.entity.response.EBOOKSEARCHDETAILITEM;
import jp.dordalor.sanseido.cssd.externalif.entity.response.EBOOKSEARCHDETAILLIST;
import jp.dordalor.sanseido.cssd.externalif.entity.response.EBOOKSEARCHLIST;

/**
 * ブックライブWebAPIを利用してブックライブの書籍情報を取得するサービス.<br>
 */
public class BookLiveApiService extends AbstractBookLiveApiService {

    /**
     * コンストラクタ.
     *
     * @param activity このサービスを呼び出すアクティビティ
     */
    public BookLiveApiService(Activity activity) {
        super(activity);
    }

    /**
     * 電子書籍詳細情報を取得する.<br>
     *
     * ◯ブックライブAPI利用の手順<br>
     *
     * <ol>
     *   <li>item-searchのリクエストＵＲＬに、access-key, uid, isbnを設定して、RESTでリクエスト</li>
     *   <li>item-searchのレスポンスから取得したタイトルIDと巻数をcidに設定して、iteｍメソッドをリクエスト</li>
     * </ol>
     *
     * @param isbn
     * @return
     * @throws SimpleDialogException
     */
    public EBOOKSEARCHDETAILITEM getEbookByIsbn(String isbn) throws SimpleDialogException {
        // 電子書籍の一覧情報を取得（item-search）
        EBOOKSEARCHLIST searchList = this.getEbookSearchList(isbn);
        // Requires exactly one item; an empty or multi-item list returns null without making the
        // detail request.
        if (searchList == null || searchList.getItem() == null || searchList.getItem().size() != 1) {
            return null;
        }

        // 電子書籍の詳細情報を取得（item）
        StringBuffer sb = new StringBuffer();
        // The content ID is titleId, "_", then volNo; for example, title ID 12345 and volume 3
        // give "12345_3".
        sb.append(searchList.getItem().get(0).getTitleId());
        sb.append("_");
        sb.append(searchList.getItem().get(0).getVolNo());
        String[] ids = {sb.toString()};
        EBOOKSEARCHDETAILLIST detailList = this.getEbookSearchDetailList(ids);
        // Only one ID was sent, so anything other than a single detail item is also treated as no
        // match.
        if (detailList == null || detailList.getItem() == null || detailList.getItem().size() != 1) {
            return null;
        }

        return detailList.getItem().get(0);
    }

}
