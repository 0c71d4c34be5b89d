/*
 * One volume entry inside <title_vol_list>, pairing a volume number with a content id, both as raw
 * strings.
 */
package jp.dordalor.sanseido.cssd.externalif.entity.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 電子書籍在庫取得処理＜title_vol_list＞＜item＞エンティティ
 */
@Root(name = "item", strict = false)
public class TITLEVOLLISTITEM {

    /**
     * Both elements are optional and either may be null; the class does not check that they come
     * in pairs.
     */
    @Element(name = "vol_no", required = false)
    private String volNo;

    @Element(name = "contents_id", required = false)
    private String contentsId;

    public String getVolNo() {
        return volNo;
    }

    public void setVolNo(String volNo) {
        this.volNo = volNo;
    }

    public String getContentsId() {
        return contentsId;
    }

    public void setContentsId(String contentsId) {
        this.contentsId = contentsId;
    }

}
