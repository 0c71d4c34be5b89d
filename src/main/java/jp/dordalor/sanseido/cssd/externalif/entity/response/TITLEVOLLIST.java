/*
 * Parses the <title_vol_list> nested in an EBOOKSEARCHITEM into its volume entries.
 */
package jp.dordalor.sanseido.cssd.externalif.entity.response;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 電子書籍在庫取得処理＜title_vol_list＞エンティティ
 */
@Root(name = "title_vol_list", strict = false)
public class TITLEVOLLIST {

    /**
     * Inline items directly under <title_vol_list>; this may be null when none appear.
     */
    @ElementList(required = false, name = "item", inline = true)
    private List<TITLEVOLLISTITEM> item;

    public List<TITLEVOLLISTITEM> getItem() {
        return item;
    }

    public void setItem(List<TITLEVOLLISTITEM> item) {
        this.item = item;
    }

}
