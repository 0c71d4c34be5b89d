/*
 * Shows the "other" menu as a list and routes each tapped entry to an in-app screen, an external
 * URL, a camera-permission check or a logout flow. generateMenuItems builds the list in INDEX_*
 * order, and onItemClick switches on the id the adapter reports for the tapped row, so a case
 * matches only when that id equals the item's position. Most branches set the active tab and build
 * an Intent, which a shared tail starts before usually finishing this screen. The ebook entry may
 * instead request camera permission; the answer arrives in onRequestPermissionsResult, which opens
 * the ebook screen itself. Logout asks for confirmation, clears the saved member file and cookies,
 * and restarts this activity on a fresh task.
 */
package jp.dordalor.sanseido.cssd.members;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import jp.dordalor.sanseido.cssd.R;
import jp.dordalor.sanseido.cssd.common.CommonUtility;
import jp.dordalor.sanseido.cssd.common.MenuItem;
import jp.dordalor.sanseido.cssd.common.MenuItemAdapter;

/**
 * その他メニュー画面を表示するActivity
 */
public class MenuActivity extends HeaderActivity implements AdapterView.OnItemClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 0;

    /**
     * Each INDEX_* constant serves both as the list position in generateMenuItems and as a switch
     * case in onItemClick, so adding or moving an entry means changing both together.
     */
    public static final int INDEX_HOME = 0;
    public static final int INDEX_PURCHASE_HISTORY = 1;
    /** ポイント履歴 */
    public static final int INDEX_POINT_HISTORY = 2;
    /** スタンプ */
    public static final int INDEX_STAMP = 3;
    /** 本を探す */
    public static final int INDEX_BOOKS_SEARCH = 4;
    /** お気に入り */
    public static final int INDEX_BOOKS_FAVORITE = 5;
    /** スピード注文 */
    public static final int INDEX_SPEED_ORDER = 6;
    /** 電子書籍 */
    public static final int INDEX_EBOOK = 7;
    /** マイプロフィール */
    public static final int INDEX_MY_PROFILE = 8;
    /** キャンペーン */
    public static final int INDEX_CAMPAIGN = 9;
    /** ショップ一覧 */
    public static final int INDEX_SHOP_LIST = 10;
    /** プライバシーポリシ */
    public static final int INDEX_PRIVACY_POLICY = 11;
    /** よくある質問 */
    public static final int INDEX_FAQ_LIST = 12;
    /** パスワードを忘れの場合はこちら */
    public static final int INDEX_CHANGE_PASSWORD = 13;
    /** ログアウト */
    public static final int INDEX_LOGOUT = 14;
    
    private ListView menuListView = null;
    private MenuItemAdapter menuItemAdapter = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //タイトルバーの表示を消す
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested before super.onCreate and setContentView, because
        // Android accepts window features only before content is added.
        super.onCreate(savedInstanceState);
        
        screenName = "MenuListView";
        
        setContentView(R.layout.other_menu);        
        menuListView = (ListView)findViewById(R.id.otherMenuListView);
        menuItemAdapter = new MenuItemAdapter(this, generateMenuItems());
        menuListView.setAdapter(menuItemAdapter);
        menuListView.setOnItemClickListener(this);
        
        // タブメニュー初期化
        setTabMenuEvent();
    }
    
    /**
     * メニュー項目の一覧を作成する
     */
    private ArrayList<MenuItem> generateMenuItems(){
        ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
        // ArrayList.add(index, item) throws IndexOutOfBoundsException for an index beyond the
        // current size and shifts later items for a smaller one, so these calls must stay in
        // ascending INDEX order starting at zero.
        menuItems.add(INDEX_HOME, new MenuItem(R.drawable.icon_menu_home, getResources().getString(R.string.menu_name_home)));
        menuItems.add(INDEX_PURCHASE_HISTORY, new MenuItem(R.drawable.icon_menu_purchase_history, getResources().getString(R.string.menu_name_purchase_history)));
        menuItems.add(INDEX_POINT_HISTORY, new MenuItem(R.drawable.icon_menu_point_history, "ポイント履歴"));
        menuItems.add(INDEX_STAMP, new MenuItem(R.drawable.icon_menu_stamp, getResources().getString(R.string.menu_name_stamp)));
        menuItems.add(INDEX_BOOKS_SEARCH, new MenuItem(R.drawable.icon_menu_book_search, getResources().getString(R.string.menu_name_books_search)));
        menuItems.add(INDEX_BOOKS_FAVORITE, new MenuItem(R.drawable.icon_menu_favorite, getResources().getString(R.string.menu_name_books_favorite)));
        menuItems.add(INDEX_SPEED_ORDER, new MenuItem(R.drawable.icon_menu_speed_order, getResources().getString(R.string.menu_name_speed_order)));
        menuItems.add(INDEX_EBOOK, new MenuItem(R.drawable.selector_menu_button_ebook, getResources().getString(R.string.menu_name_ebook)));
        menuItems.add(INDEX_MY_PROFILE, new MenuItem(R.drawable.selector_menu_button_my_profile, "マイプロフィール"));
        menuItems.add(INDEX_CAMPAIGN, new MenuItem(R.drawable.selector_menu_button_campaign, getResources().getString(R.string.menu_name_campaign)));
        menuItems.add(INDEX_SHOP_LIST, new MenuItem(R.drawable.selector_menu_button_shop_list, getResources().getString(R.string.menu_name_shop_list)));
        menuItems.add(INDEX_PRIVACY_POLICY, new MenuItem(R.drawable.selector_menu_button_privacy_policy, getResources().getString(R.string.menu_name_privacy_policy)));
        menuItems.add(INDEX_FAQ_LIST, new MenuItem(R.drawable.selector_menu_button_faq, getResources().getString(R.string.menu_name_faq_list)));
        menuItems.add(INDEX_CHANGE_PASSWORD, new MenuItem(R.drawable.selector_menu_button_change_password, "パスワードをお忘れの場合はこちら"));
        menuItems.add(INDEX_LOGOUT, new MenuItem(R.drawable.selector_menu_button_logout, getResources().getString(R.string.menu_name_logout)));

        return menuItems;
    }
    
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        // The adapter id is compared against the INDEX_* constants, not the raw position.
        int which = (int)parent.getItemIdAtPosition(position);
        // Stays null for branches that act on their own (ebook without permission, logout, or an
        // unmatched id), so the tail below starts nothing.
        Intent intent = null;
        switch (which) {
        case INDEX_HOME:
            intent = new Intent(this, HomeWebViewActivity.class);
            setActiveTab(EnumTab.HOME);
            break;
        case INDEX_PURCHASE_HISTORY:
            intent = new Intent(this, PurchaseHistoryWebViewActivity.class);
            setActiveTab(EnumTab.PURCHASE_HISTORY);
            break;
        case INDEX_POINT_HISTORY:
            intent = new Intent(this, PointHistoryWebViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            setActiveTab(EnumTab.POINT_HISTORY);
            break;
        case INDEX_STAMP:
            intent = new Intent(this, StampWebViewActivity.class);
            setActiveTab(EnumTab.NONE);
            break;
        case INDEX_BOOKS_SEARCH:
            intent = new Intent(this, BooksSearchWebViewActivity.class);
            setActiveTab(EnumTab.NONE);
            break;
        case INDEX_BOOKS_FAVORITE:
            intent = new Intent(this, BooksFavoriteWebViewActivity.class);
            setActiveTab(EnumTab.NONE);
            break;
        case INDEX_SPEED_ORDER:
            intent = new Intent(this, SpeedOrderWebViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            setActiveTab(EnumTab.SPEED_ORDER);
            break;
        case INDEX_EBOOK:
            // Camera permission gates ebook search. If granted, the screen opens now. If it was
            // never asked for, or a rationale is due, permission is requested and the result comes
            // back through onRequestPermissionsResult. Otherwise the user is sent to the app's
            // settings page.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
                // Only the granted case reaches the shared tail; the other two branches leave
                // intent null.
                intent = new Intent(this, EbookSearchActivity.class);
                setActiveTab(EnumTab.NONE);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                    || !getPreferences(MODE_PRIVATE).getBoolean(Manifest.permission.CAMERA, false)) {
                // The preference records that the camera permission was requested once, so a later
                // refusal with no rationale due falls through to the settings dialog instead of
                // issuing another request.
                getPreferences(MODE_PRIVATE).edit().putBoolean(Manifest.permission.CAMERA, true).apply();
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            } else {
                // 権限が拒否されている場合はアプリ設定画面へ誘導する
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.msg_014))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                openSettings();
                            }

                            private void openSettings() {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The "package" URI with this app's package name makes the
                                // settings screen open on this app's details page.
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            }
                        })
                        .create().show();
            }
            break;
        case INDEX_MY_PROFILE:
            intent = new Intent(this, MyProfileWebViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            setActiveTab(EnumTab.NONE);
            break;
        case INDEX_CAMPAIGN:
            intent = new Intent(this, CampaignWebViewActivity.class);
            setActiveTab(EnumTab.NONE);
            break;
        case INDEX_SHOP_LIST:
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.shop_list_url)));
            setActiveTab(EnumTab.NONE);
            break;
        case INDEX_PRIVACY_POLICY:
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacy_policy_url)));
            setActiveTab(EnumTab.NONE);
            break;
        case INDEX_FAQ_LIST:
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.faq_list_url)));
            setActiveTab(EnumTab.NONE);
            break;
        case INDEX_CHANGE_PASSWORD:
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.change_password_url)));
            setActiveTab(EnumTab.NONE);
            break;
        case INDEX_LOGOUT:
            // Logout runs only when a saved member file exists; without one the tap does nothing.
            if (CommonUtility.loadSettings(this, "member_info.dat") == null) {
                break; 
            }

            CommonUtility.showDialog(this, null, getResources().getString(R.string.logout_msg_confirm)
                    , new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // If clearing the member file fails, the flow stops here with no message, and
                    // the cookies are left in place.
                    if (!CommonUtility.clearSettings(MenuActivity.this, "member_info.dat")) {
                        return;
                    }

                    AlertDialog alert = new AlertDialog.Builder(MenuActivity.this)
                    .setMessage(getResources().getString(R.string.logout_msg))
                    .setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent spIntent = new Intent(MenuActivity.this, MenuActivity.class);
                            // Restarts this menu as the root of a new task, clearing the back
                            // stack, so screens opened while logged in cannot be returned to.
                            spIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP 
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            MenuActivity.this.startActivity(spIntent);
                            MenuActivity.this.finish();
                        }
                    }).create();
                    if(alert != null) {
                        // Not cancelable, so the only way out is OK, which triggers the restart.
                        alert.setCancelable(false);
                        alert.show();
                    }
                    
                    // Cookies are cleared right after the notice is shown and before OK is
                    // pressed; flush writes the cleared state to storage.
                    CookieManager.getInstance().removeAllCookies(null);                     
                    CookieManager.getInstance().flush();
                }
            }, new DialogInterface.OnClickListener() {
                // Cancelling the confirmation leaves the user logged in with nothing changed.
                public void onClick(DialogInterface dialog, int which) {}
            });
            break;
        }
        
        if(intent != null) {
            startActivity(intent);
            // Only the shop-list entry keeps this menu alive, so back returns here; the other URL
            // entries and all in-app screens finish the menu.
            if(which != INDEX_SHOP_LIST) {
                finish();
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cleanupView(this.findViewById(R.id.other_menu_view));
    }

    /**
     * Same tree walk as MemberCardActivity.cleanupView, with the addition that a ListView also has
     * its adapter detached.
     */
    public static final void cleanupView(View view) {
        if (view instanceof ImageButton) {
            ((ImageButton)view).setImageDrawable(null);
        } else if(view instanceof ImageView) {
            ((ImageView)view).setImageDrawable(null);
        } else if(view instanceof SeekBar) {
            ((SeekBar)view).setProgressDrawable(null);
            ((SeekBar)view).setThumb(null);
        } else if(view instanceof ListView) {
            ((ListView)view).setAdapter(null);
        }
        
        view.setBackgroundDrawable(null);
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            int len = vg.getChildCount();
            for(int i=0 ; i<len ; i++){
                cleanupView(vg.getChildAt(i));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA) {
            // An empty grantResults array, which occurs when the request is interrupted, is
            // treated as a denial and shows msg_013.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Mirrors the granted branch of onItemClick because that branch returned without
                // an Intent while the request was pending.
                setActiveTab(EnumTab.NONE);
                Intent intent = new Intent(this, EbookSearchActivity.class);
                startActivity(intent);
                finish();
            } else {
                CommonUtility.showDialog(this, "", getResources().getString(R.string.msg_013));
            }
        }
    }
}
