/*
 * Root <data> document of the e-book stock search response, holding a result code, an optional
 * message and an optional <result> block.
 */
package jp.dordalor.sanseido.cssd.externalif.entity.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 電子書籍在庫取得処理＜data＞エンティティ
 */
@Root(name = "data", strict = false)
public class RESPONSEEBOOKSEARCH {

    /**
     * result_cd is the only required element, so a response lacking it fails to parse.
     */
    @Element(name = "result_cd", required = true)
    private int resultCd;

    @Element(name = "message", required = false)
    private String message;

    /**
     * Optional; stays null when the response has no <result> element.
     */
    @Element(name = "result", required = false)
    private EBOOKSEARCHRESULT result;

    public int getResultCd() {
        return resultCd;
    }

    public void setResultCd(int resultCd) {
        this.resultCd = resultCd;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public EBOOKSEARCHRESULT getResult() {
        return result;
    }

    public void setResult(EBOOKSEARCHRESULT result) {
        this.result = result;
    }

}
