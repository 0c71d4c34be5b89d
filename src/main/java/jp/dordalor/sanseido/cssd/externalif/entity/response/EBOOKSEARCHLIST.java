/*
 * Wraps the <list> element of the non-detail search response, gathering its <item> children as
 * EBOOKSEARCHITEM beans.
 */
package jp.dordalor.sanseido.cssd.externalif.entity.response;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 電子書籍在庫取得処理＜list＞エンティティ
 */
@Root(name = "list", strict = false)
public class EBOOKSEARCHLIST {

    /**
     * Inline: items appear directly under <list>; if none are present this field may be null.
     */
    @ElementList(required = false, name = "item", inline = true)
    private List<EBOOKSEARCHITEM> item;

    public List<EBOOKSEARCHITEM> getItem() {
        return item;
    }

    public void setItem(List<EBOOKSEARCHITEM> item) {
        this.item = item;
    }

}
