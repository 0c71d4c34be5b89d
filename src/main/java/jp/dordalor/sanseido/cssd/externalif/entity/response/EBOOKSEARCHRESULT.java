package jp.dordalor.sanseido.cssd.externalif.entity.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 電子書籍在庫取得処理＜result＞エンティティ
 */
@Root(name = "result", strict = false)
public class EBOOKSEARCHRESULT {

    /**
     * all_count and list are both required, as in the detail result. all_count is the number of
     * hits; the caller goes on only when it is exactly 1.
     */
    @Element(name = "all_count", required = true)
    private int allCount;

    @Element(name = "list", required = true)
    private EBOOKSEARCHLIST list;

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public EBOOKSEARCHLIST getList() {
        return list;
    }

    public void setList(EBOOKSEARCHLIST list) {
        this.list = list;
    }

}
