/*
 * Maps one <item> element of the detailed e-book stock response to a plain bean using Simple XML
 * annotations; EBOOKSEARCHDETAILLIST collects these items and EBOOKSEARCHDETAILRESULT holds that
 * list. Because the root is non-strict, unknown child elements are skipped instead of failing the
 * parse. Because every mapping is optional, an absent element leaves its field at the Java
 * default: null for Strings, 0 for ints, 0.0 for the double. Setters only assign, so the object
 * carries no logic beyond what the parser fills in.
 */
package jp.dordalor.sanseido.cssd.externalif.entity.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 電子書籍在庫取得処理（詳細）＜item＞エンティティ
 */
@Root(name = "item", strict = false)
public class EBOOKSEARCHDETAILITEM {

    /**
     * Read from the item's order attribute, not from a child element; if the attribute is missing
     * the value stays 0, which cannot be told apart from an explicit order of 0.
     */
    @Attribute(name = "order", required = false)
    private int order;

    /**
     * Kept as a String, so identifiers pass through verbatim, including any leading zeros or
     * non-digit characters.
     */
    @Element(name = "contents_id", required = false)
    private String contentsId;

    @Element(name = "title_id", required = false)
    private String titleId;

    /**
     * Volume number is text rather than int, so values are not validated or normalised during
     * parsing.
     */
    @Element(name = "vol_no", required = false)
    private String volNo;

    @Element(name = "isbn", required = false)
    private String isbn;

    @Element(name = "title_name", required = false)
    private String titleName;

    @Element(name = "title_vol_name", required = false)
    private String titleVolName;

    @Element(name = "url", required = false)
    private String url;

    @Element(name = "image_url", required = false)
    private String imageUrl;

    /**
     * Mapped as a String, so the element's text is taken whole; no splitting into separate entries
     * happens in this class.
     */
    @Element(name = "genre_list", required = false)
    private String genreList;

    @Element(name = "author_list", required = false)
    private String authorList;

    @Element(name = "abst", required = false)
    private String abst;

    @Element(name = "annotation", required = false)
    private String annotation;

    /**
     * Primitive int: a missing price element leaves 0, so a price of 0 cannot be distinguished
     * from an absent one by this field alone.
     */
    @Element(name = "price", required = false)
    private int price;

    /**
     * Flag-style values such as this are stored as raw ints; the class does not restrict them to 0
     * or 1.
     */
    @Element(name = "has_series", required = false)
    private int hasSeries;

    @Element(name = "sample_device_id_list", required = false)
    private String sampleDeviceIdList;

    /**
     * Review is the only floating-point field; a missing element yields 0.0.
     */
    @Element(name = "review", required = false)
    private double review;

    @Element(name = "v1_free", required = false)
    private int v1Free;

    @Element(name = "point_back", required = false)
    private int pointBack;

    /**
     * Field is named _new because new is a Java keyword; the name attribute binds it to the <new>
     * element, and the accessors are getNew and setNew.
     */
    @Element(name = "new", required = false)
    private int _new;

    @Element(name = "device_list", required = false)
    private String deviceList;

    /**
     * Kept as an unparsed String, so whatever format the response uses reaches callers unchanged.
     */
    @Element(name = "dt_open", required = false)
    private String dtOpen;

    @Element(name = "publisher_name", required = false)
    private String publisherName;

    @Element(name = "text_to_speech_flg", required = false)
    private int textToSpeechFlg;

    /**
     * Another primitive count that reads as 0 when the element is absent.
     */
    @Element(name = "number_books", required = false)
    private int numberBooks;

    @Element(name = "is_complete", required = false)
    private int isComplete;

    @Element(name = "page_num", required = false)
    private int pageNum;

    @Element(name = "subscription", required = false)
    private int subscription;

    /**
     * Like the other *_list elements here, this is a plain String, unlike title_vol_list in the
     * non-detail item, which is parsed into objects.
     */
    @Element(name = "subscription_list", required = false)
    private String subscriptionList;

    @Element(name = "is_spinmedia", required = false)
    private int isSpinmedia;

    @Element(name = "file_format_name", required = false)
    private String fileFormatName;

    /**
     * Accessors return the stored values directly; String fields may be null when their element
     * was absent.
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

    public String getVolNo() {
        return volNo;
    }

    public void setVolNo(String volNo) {
        this.volNo = volNo;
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

    public String getAbst() {
        return abst;
    }

    public void setAbst(String abst) {
        this.abst = abst;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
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
     * Returns the value parsed from <new>, which is 0 both when it was sent as 0 and when it was
     * absent.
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

    public String getAnnotation() {
        return annotation;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public String getDtOpen() {
        return dtOpen;
    }

    public void setDtOpen(String dtOpen) {
        this.dtOpen = dtOpen;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public int getTextToSpeechFlg() {
        return textToSpeechFlg;
    }

    public void setTextToSpeechFlg(int textToSpeechFlg) {
        this.textToSpeechFlg = textToSpeechFlg;
    }

    public int getNumberBooks() {
        return numberBooks;
    }

    public void setNumberBooks(int numberBooks) {
        this.numberBooks = numberBooks;
    }

    public int getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(int isComplete) {
        this.isComplete = isComplete;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getSubscription() {
        return subscription;
    }

    public void setSubscription(int subscription) {
        this.subscription = subscription;
    }

    public String getSubscriptionList() {
        return subscriptionList;
    }

    public void setSubscriptionList(String subscriptionList) {
        this.subscriptionList = subscriptionList;
    }

    public int getIsSpinmedia() {
        return isSpinmedia;
    }

    public void setIsSpinmedia(int isSpinmedia) {
        this.isSpinmedia = isSpinmedia;
    }

    public String getFileFormatName() {
        return fileFormatName;
    }

    public void setFileFormatName(String fileFormatName) {
        this.fileFormatName = fileFormatName;
    }

    /**
     * Returns the order attribute of the <item> element, or 0 when the attribute was absent.
     */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

}
