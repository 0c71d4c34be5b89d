/*
 * Wraps the detailed response's <list> element, collecting its <item> children into
 * EBOOKSEARCHDETAILITEM beans.
 */
package jp.dordalor.sanseido.cssd.externalif.entity.response;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 電子書籍在庫取得処理（詳細）＜list＞エンティティ
 */
@Root(name = "list", strict = false)
public class EBOOKSEARCHDETAILLIST {

    /**
     * Inline means items sit directly under <list> with no wrapper element; with none present this
     * field may stay null.
     */
    @ElementList(required = false, name = "item", inline = true)
    private List<EBOOKSEARCHDETAILITEM> item;

    public List<EBOOKSEARCHDETAILITEM> getItem() {
        return item;
    }

    public void setItem(List<EBOOKSEARCHDETAILITEM> item) {
        this.item = item;
    }

}
