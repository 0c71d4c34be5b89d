/*
 * Maps one <item> of the non-detail e-book stock response; EBOOKSEARCHLIST collects these items.
 * Unlike the detail item, it reports price and volume as min/max ranges. It also nests a
 * title_vol_list, which Simple XML parses into TITLEVOLLIST objects. The root is non-strict and
 * every mapping optional, so unknown elements are skipped and absent ones leave fields at null or
 * 0.
 */
package jp.dordalor.sanseido.cssd.externalif.entity.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 電子書籍在庫取得処理＜item＞エンティティ
 */
@Root(name = "item", strict = false)
public class EBOOKSEARCHITEM {

    /**
     * Read from the order attribute of <item>; 0 if the attribute is absent.
     */
    @Attribute(name = "order", required = false)
    private int order;

    @Element(name = "contents_id", required = false)
    private String contentsId;

    @Element(name = "title_id", required = false)
    private String titleId;

    /**
     * Minimum and maximum volume numbers are separate Strings; no ordering between them is
     * enforced, and either may be null on its own.
     */
    @Element(name = "title_min_vol_no", required = false)
    private String titleMinVolNo;

    @Element(name = "title_max_vol_no", required = false)
    private String titleMaxVolNo;

    @Element(name = "vol_no", required = false)
    private String volNo;

    @Element(name = "isbn", required = false)
    private String isbn;

    @Element(name = "title_name", required = false)
    private String titleName;

    @Element(name = "title_vol_name", required = false)
    private String titleVolName;

    /**
     * url and image_url are carried as raw strings; they are not parsed or validated as URLs here.
     */
    @Element(name = "url", required = false)
    private String url;

    @Element(name = "image_url", required = false)
    private String imageUrl;

    @Element(name = "genre_list", required = false)
    private String genreList;

    @Element(name = "author_list", required = false)
    private String authorList;

    @Element(name = "introduction", required = false)
    private String introduction;

    /**
     * Price range as primitives: a missing element reads as 0, so minPrice 0 with maxPrice 500,
     * for example, may mean the lower bound was never sent.
     */
    @Element(name = "min_price", required = false)
    private int minPrice;

    @Element(name = "max_price", required = false)
    private int maxPrice;

    /**
     * Flag-like fields such as this are plain ints with no range check; absent reads as 0.
     */
    @Element(name = "has_series", required = false)
    private int hasSeries;

    @Element(name = "sample_device_id_list", required = false)
    private String sampleDeviceIdList;

    /**
     * Only floating-point field; absent means 0.0.
     */
    @Element(name = "review", required = false)
    private double review;

    @Element(name = "v1_free", required = false)
    private int v1Free;

    @Element(name = "point_back", required = false)
    private int pointBack;

    /**
     * Named _new because new is a reserved word; the annotation name maps it back to <new>.
     */
    @Element(name = "new", required = false)
    private int _new;

    @Element(name = "device_list", required = false)
    private String deviceList;

    @Element(name = "dt_open", required = false)
    private String dtOpen;

    /**
     * The only nested object here: a <title_vol_list> element is parsed into TITLEVOLLIST and its
     * TITLEVOLLISTITEM children; absent means null, so callers must check it before reading items.
     */
    @Element(name = "title_vol_list", required = false)
    private TITLEVOLLIST titleVolList;

    /**
     * Getters return values as parsed; String and object fields may be null.
     */
    public String getContentsId() {
        return contentsId;
    }

    public void setContentsId(String contentsId) {
        this.contentsId = contentsId;
    }

    public String getTitleId() {
        return titleId;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public String getTitleMinVolNo() {
        return titleMinVolNo;
    }

    public void setTitleMinVolNo(String titleMinVolNo) {
        this.titleMinVolNo = titleMinVolNo;
    }

    public String getTitleMaxVolNo() {
        return titleMaxVolNo;
    }

    public void setTitleMaxVolNo(String titleMaxVolNo) {
        this.titleMaxVolNo = titleMaxVolNo;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getTitleVolName() {
        return titleVolName;
    }

    public void setTitleVolName(String titleVolName) {
        this.titleVolName = titleVolName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getGenreList() {
        return genreList;
    }

    public void setGenreList(String genreList) {
        this.genreList = genreList;
    }

    public String getAuthorList() {
        return authorList;
    }

    public void setAuthorList(String authorList) {
        this.authorList = authorList;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public int getHasSeries() {
        return hasSeries;
    }

    public void setHasSeries(int hasSeries) {
        this.hasSeries = hasSeries;
    }

    public String getSampleDeviceIdList() {
        return sampleDeviceIdList;
    }

    public void setSampleDeviceIdList(String sampleDeviceIdList) {
        this.sampleDeviceIdList = sampleDeviceIdList;
    }

    public double getReview() {
        return review;
    }

    public void setReview(double review) {
        this.review = review;
    }

    public int getV1Free() {
        return v1Free;
    }

    public void setV1Free(int v1Free) {
        this.v1Free = v1Free;
    }

    public int getPointBack() {
        return pointBack;
    }

    public void setPointBack(int pointBack) {
        this.pointBack = pointBack;
    }

    /**
     * Value of <new>; 0 when absent.
     */
    public int getNew() {
        return _new;
    }

    public void setNew(int _new) {
        this._new = _new;
    }

    public String getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(String deviceList) {
        this.deviceList = deviceList;
    }

    public String getDtOpen() {
        return dtOpen;
    }

    public void setDtOpen(String dtOpen) {
        this.dtOpen = dtOpen;
    }

    /**
     * Returns the nested list object itself, which may be null, and whose own item list may also
     * be null.
     */
    public TITLEVOLLIST getTitleVolList() {
        return titleVolList;
    }

    public void setTitleVolList(TITLEVOLLIST titleVolList) {
        this.titleVolList = titleVolList;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Single volume number, separate from the min/max range fields.
     */
    public String getVolNo() {
        return volNo;
    }

    public void setVolNo(String volNo) {
        this.volNo = volNo;
    }

    /**
     * Introduction text; this item has no abst or annotation elements, unlike the detail item.
     */
    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

}
