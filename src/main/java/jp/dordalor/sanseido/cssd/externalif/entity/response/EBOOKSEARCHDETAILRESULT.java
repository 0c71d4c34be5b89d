/*
 * Holds the <result> block of the detailed search response: a count plus the <list> of items.
 */
package jp.dordalor.sanseido.cssd.externalif.entity.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 電子書籍在庫取得処理（詳細）＜result＞エンティティ
 */
@Root(name = "result", strict = false)
public class EBOOKSEARCHDETAILRESULT {

    /**
     * Both elements are required, so the parse fails if either is missing; count is taken as sent
     * and is not checked against the list size.
     */
    @Element(name = "count", required = true)
    private int count;

    @Element(name = "list", required = true)
    private EBOOKSEARCHDETAILLIST list;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public EBOOKSEARCHDETAILLIST getList() {
        return list;
    }

    public void setList(EBOOKSEARCHDETAILLIST list) {
        this.list = list;
    }

}
