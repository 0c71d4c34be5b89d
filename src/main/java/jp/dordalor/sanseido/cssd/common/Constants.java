package jp.dordalor.sanseido.cssd.common;

/**
 * 共通定数
 * 
 */
public class Constants {

    /** 設定情報を書き込むファイル名 */
    public static final String MEMBER_INFO_FILE_NAME = "member_info.dat";
    /** バーコードを保持するファイル名 */
    public static final String BARCODE_FILE_NAME = "barcode.dat";

    /** ユーザ認証 */
    public static final String REQUEST_AUTH_TAG = "REQUEST_IF0201";
    /** 保有ポイント取得 */
    public static final String REQUEST_OWN_POINT_TAG = "REQUEST_IF0202";

    /** XML要素の格納値 -- エラーコード */
    public static final String RESPONSE_ERROR_CODE = "ERROR_CODE";
    /** XML要素の格納値 -- エラーメッセージ */
    public static final String RESPONSE_ERROR_MESSAGE = "ERROR_MESSAGE";

    /** XML要素の格納値 -- ステータス区分 */
    public static final String RESPONSE_STATUS_DIV = "STATUS_DIV";

    /** XML要素の「ERROR」 */
    public static final String RESPONSE_ERROR = "ERROR";

    /** XML要素の「モード」 */
    public static final String RESPONSE_MODE = "MODE";

    /** XML要素の「応答コード」 */
    public static final String RESPONSE_RESULT_CODE = "RESULT_CODE";

    /** XML要素の「店コード」 */
    public static final String RESPONSE_SHOP_CODE = "SHOP_CODE";

    /** XML要素の「会員ID」 */
    public static final String RESPONSE_MEMBER_ID = "MEMBER_ID";

    /** XML要素の「店名」 */
    public static final String RESPONSE_NAME1 = "NAME1";

    /** XML要素の「会員名」 */
    public static final String RESPONSE_NAME2 = "NAME2";

    /** XML要素の「現在ポイント」 */
    public static final String RESPONSE_NOW_POINT = "NOW_POINT";

    /** XML要素の「1年後期限切れ予定ポイント」 */
    public static final String RESPONSE_KIGENGIRE1_POINT = "KIGENGIRE1_POINT";

    /** XML要素の「期限切れポイント」 */
    public static final String RESPONSE_KIGENGIRE_POINT = "KIGENGIRE_POINT";

    /** パラメータのセット -- 会員ID */
    public static final String PARAM_MEMBER_ID = "MEMBER_ID";

    /** パラメータのセット -- 会員情報 */
    public static final String PARAM_MEMBER_INFO = "MEMBER_INFO";

    /** XML要素の格納値 -- バーコード画像 */
    public static final String RESPONSE_BARCODED_IMAGE = "BARCODE_IMAGE";

    /** 呼び出し元アクティビティ */
    public static final String ACTIVITY_NAME = "ACTIVITY_NAME";

    /** パラメータのセット -- 所有ポイントKEY */
    public static final String PARAM_OWN_POINT_INFO = "OWN_POINT_INFO";

    /** 問合せのセット -- パスワード */
    public static final String REQUEST_PASSWORD = "PASSWORD";

    /** 問合せのセット -- 現在時刻 */
    public static final String REQUEST_NOW_DATE = "NOW_DATE";

    /** 戻る結果 */
    public static final int RESULT_BACK = 1;

    /** タブキー トップ */
    public static final String KEY_TAB_HOME = "KEY_TAB_HOME";

    /** タブキー 図書検索 */
    public static final String KEY_TAB_BOOK_SEARCH = "KEY_TAB_BOOK_SEARCH";

    /** タブキー 会員カード */
    public static final String KEY_TAB_MEMBER_CARD = "KEY_TAB_MEMBER_CARD";

    /** タブキー 購入履歴 */
    public static final String KEY_TAB_PURCHASE_HISTORY = "KEY_TAB_PURCHASE_HISTORY";

    /** タブキー ポイント履歴 */
    public static final String KEY_TAB_POINT_HISTORY = "KEY_TAB_POINT_HISTORY";

    /** タブキー 電子版 */
    public static final String KEY_TAB_EBOOK = "KEY_TAB_EBOOK";

    /** タブキー 注文状況 */
    public static final String KEY_TAB_ORDER_STATUS = "KEY_TAB_ORDER_STATUS";

    /** タブキー メニュー */
    public static final String KEY_TAB_MENU = "KEY_TAB_MENU";


    /** エラー時のメッセージ */
    public static final String ERROR_MESSAGE = "電子書籍検索処理でエラーが発生しました。\n時間を置いて再度実行してください。";
    
    /** 電子書籍なし時のメッセージ */
    public static final String ERROR_MESSAGE_NO_BOOK = "この書籍の電子版はありません。";

    /** エラー */
    public static final int ERROR_CODE = -1;

    /** 認証結果 OK */
    public static final int AUTH_OK = 1;

    /** 認証結果 不正 */
    public static final int AUTH_Invalid = 3;

    /** 認証結果 失効 */
    public static final int AUTH_Lapse = 7;

    /** 認証結果 失敗 */
    public static final int AUTH_Failure = 8;
    
    /** エンコーディングはUTF-8 */
    public static final String ENCORDING = "UTF-8";
    
    /** ISBNは13桁 */
    public static final int ISBN_LENGTH = 13;
    
    /** ISBN文字列 */
    public static final String ISBN = "ISBN";
    
    /** ISBNの先頭桁チェック文字列 */
    public static final String ISBN_FLG_CHECK_978 = "978";
    
    /** ISBNの先頭桁チェック文字列 */
    public static final String ISBN_FLG_CHECK_979 = "979";
    
    /** ISBN正常 */
    public static final int ISBN_CHECK_OK = 0;
    
    /** ISBN不正 */
    public static final int ISBN_CHECK_NG = 1;
    
    /** ISBN未入力 */
    public static final int ISBN_CHECK_NG_NULL = 2;
    
    /** 画像の幅 */
    public static final int IMG_WIDTH = 400;
    
    /** 画像の高さ */
    public static final int IMG_HEIGHT = 150;
    
    /** ハイフン */
    public static final String HYPHEN = "-";
    
    /** 巻 */
    public static final String VOL_NO = "001";

    /** メンバーID length*/
    public static final int MEMBER_ID_LEN = 13;
    
    /** 認証連携ヘッダ */
    public static final String BOOSSEARCH_WEBVIEW_HEADER = "X-Sanseido-app-a";
    
    /** InputCheck NG */
    public static final int INPUT_CHECK_NG_NULL = 1;
    
    /** InputCheck NG */
    public static final int INPUT_CHECK_NG_INVALID = 2;
    
    /** InputCheck OK */
    public static final int INPUT_CHECK_OK = 0;

    /** パスワードMAX */
    public static final int PASSWORD_ID_MAX_LEN = 12;

    /** パスワードMIN */
    public static final int PASSWORD_ID_MIN_LEN = 6;
    
    /** バーコード取得 */
    public static final String REQUEST_BARCODE_TAG = "REQUEST_IF0999";
}
