/*
 * Classifies a typed or scanned ISBN-13 barcode string as valid, malformed or empty, returning one
 * of the Constants.ISBN_CHECK_* codes.
 */
package jp.dordalor.sanseido.cssd.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * 入力文字列のチェック
 * 
 */
public class InputCheck {

    /**
     * ISBNバーコード文字列のチェック
     * 
     * @param barcode バーコード
     * @return 0:OK, 1:NG, 2:NULL
     */
    public static int checkBarcode(final String barcode) {
    
        // StringUtils.isEmpty is true only for null and "", so "   " is reported as NG, not as
        // empty.
        int resultFlg = Constants.ISBN_CHECK_OK;
    
        //nullまたは空白チェック
        if(!StringUtils.isEmpty(barcode)){
            
            //バーコード読み取り文字列との一致(-なし/あり)
            Pattern ptn = Pattern.compile("^[9\uff19][7\uff17]([8\uff18]|[9\uff19])[0-9\uff10-\uff19\\-\u2010]+[0-9\uff10-\uff19X\uff38x\uff58]$");
            Matcher mc = ptn.matcher(barcode);
            
            // Both the 978/979 pattern and a 13-character length after removing ASCII hyphens must
            // hold; "978-4-00-000000-0" passes, while "9784" fails.
            if(barcode.replaceAll(Constants.HYPHEN, "").length() != Constants.ISBN_LENGTH || !mc.matches()){
                resultFlg = Constants.ISBN_CHECK_NG;
            }
                
        }else{
            resultFlg = Constants.ISBN_CHECK_NG_NULL;
        }
        
        return resultFlg;
    }
}
