/*
 * Shares a five-button bottom tab bar across the screens that extend this class. The selected tab
 * lives in five boolean fields that travel from screen to screen as intent extras: the overridden
 * startActivity writes them into every outgoing intent, and onStart reads them back from the
 * intent that opened the screen, checks the matching radio buttons and sends an analytics screen
 * view. Subclasses call setTabMenuEvent once their layout with the tab buttons is set. Each tab
 * listener calls setActiveTab before starting its target, so the new selection goes with the
 * intent.
 */
package jp.dordalor.sanseido.cssd.members;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jp.dordalor.sanseido.cssd.ClubSanseidoApplication;
import jp.dordalor.sanseido.cssd.R;

/**
 * 基底Activityクラス.frame_bottom_tab_menu.xmlのメニュー制御を共通化
 *
 */
public abstract class AbstractBaseActivity extends Activity {
    /** 遷移用タブチェック：フッタータブ */
    private boolean chkTabHome = true;
    /** 遷移用タブチェック：フッタータブ */
    private boolean chkTabPurchaseHistory = false;
    /** 遷移用タブチェック：フッタータブ */
    private boolean chkTabPointHistory = false;
    /** 遷移用タブチェック：フッタータブ */
    private boolean chkTabSpeedOrder = false;
    /** 遷移用タブチェック：フッタータブ */
    private boolean chkTabMenu = false;

    /**アナリティクス向け スクリーンネーム */
    protected String screenName = "AbstractBaseActivity";

    /**
     * 各Activity横にあるメニュータブを遷移するための親クラス　onStart 部分
     */
    public void setTabMenuEvent(){
        // Must run after the subclass has set a layout containing these five ids; otherwise
        // findViewById returns null and the setOnClickListener calls below throw.
        RadioButton radioButton01 = (RadioButton)this.findViewById(R.id.tab_home_btn);
        RadioButton radioButton02 = (RadioButton)this.findViewById(R.id.tab_purchase_history_btn);
        RadioButton radioButton03 = (RadioButton)this.findViewById(R.id.tab_point_history_btn);
        RadioButton radioButton04 = (RadioButton)this.findViewById(R.id.tab_order_sts_btn);
        RadioButton radioButton05 = (RadioButton)this.findViewById(R.id.tab_other_menu_btn);
        radioButton01.setOnClickListener(btnHomeListener);
        radioButton02.setOnClickListener(btnPurchaseHistoryListener);
        radioButton03.setOnClickListener(btnPointHistoryListener);
        radioButton04.setOnClickListener(btnSpeedOrderListener);
        radioButton05.setOnClickListener(btnMenuListener);
    }

    /**warning対応用
     *  Androidライフサイクル関連
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The flags are re-read from this screen's own intent on every start. A selection changed
        // by setActiveTab just before leaving is therefore replaced again when the user returns to
        // this screen. Missing extras fall back to home checked and the other four unchecked.
        final Intent intent = getIntent();
        this.chkTabHome = intent.getBooleanExtra("KEY_TAB_HOME", true);
        this.chkTabPurchaseHistory = intent.getBooleanExtra("KEY_TAB_PURCHASE_HISTORY", false);
        this.chkTabPointHistory = intent.getBooleanExtra("KEY_TAB_POINT_HISTORY", false);
        this.chkTabSpeedOrder = intent.getBooleanExtra("KEY_TAB_ORDER_STATUS", false);
        this.chkTabMenu = intent.getBooleanExtra("KEY_TAB_MENU", false);

        // Each button is set from its own flag. With flags produced by setActiveTab at most one is
        // true, and after NONE every button is left unchecked. Like setTabMenuEvent, this needs
        // the tab buttons in the current layout.
        final RadioButton radioButton01 = (RadioButton)this.findViewById(R.id.tab_home_btn);
        radioButton01.setChecked(this.chkTabHome);

        final RadioButton radioButton02 = (RadioButton)this.findViewById(R.id.tab_purchase_history_btn);
        radioButton02.setChecked(this.chkTabPurchaseHistory);

        final RadioButton radioButton03 = (RadioButton)this.findViewById(R.id.tab_point_history_btn);
        radioButton03.setChecked(this.chkTabPointHistory);

        final RadioButton radioButton04 = (RadioButton)this.findViewById(R.id.tab_order_sts_btn);
        radioButton04.setChecked(this.chkTabSpeedOrder);

        final RadioButton radioButton05 = (RadioButton)this.findViewById(R.id.tab_other_menu_btn);
        radioButton05.setChecked(this.chkTabMenu);

        //アナリティクス対応
        sendAnalyticsScreen();

    }

    /**アナリティクス用Tracker送信.
     *
     */
    private void sendAnalyticsScreen () {
        // The application object must be a ClubSanseidoApplication or the cast throws. screenName
        // is read at onStart time, so a subclass has to assign its own name before then; otherwise
        // the view is reported as AbstractBaseActivity.
        Tracker tracker = (( ClubSanseidoApplication ) this.getApplication())
                .getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**warning対応用
     *  Androidライフサイクル関連
     */
    @Override
    public void startActivity(final Intent intent) {
        // Every intent started through this activity carries the current five flags, not only the
        // intents from the tab listeners. The next screen therefore keeps the same tab checked
        // unless setActiveTab changed the flags just before.
        intent.putExtra("KEY_TAB_HOME", this.chkTabHome);
        intent.putExtra("KEY_TAB_PURCHASE_HISTORY", this.chkTabPurchaseHistory);
        intent.putExtra("KEY_TAB_POINT_HISTORY", this.chkTabPointHistory);
        intent.putExtra("KEY_TAB_ORDER_STATUS", this.chkTabSpeedOrder);
        intent.putExtra("KEY_TAB_MENU", this.chkTabMenu);
        super.startActivity(intent);
    }

    /** 各Activity横にあるメニュータブを遷移するMakerList */
    protected enum EnumTab {
        /** home */
        HOME,
        /** 購入履歴 */
        PURCHASE_HISTORY,
        /** ポイント履歴 */
        POINT_HISTORY,
        /** スピードオーダー */
        SPEED_ORDER,
        /** メニュー */
        MENU,
        /** 遷移タブなし */
        NONE
    }

    /**
     * 各Activity横にあるメニュータブを遷移するための親クラス　refresh部分
     * @param tab タブ位置
     */
    public void setActiveTab(final EnumTab tab) {
        // Leaves exactly one flag true for a tab value and all five false for NONE. For example,
        // setActiveTab(POINT_HISTORY) followed by startActivity sends KEY_TAB_POINT_HISTORY=true
        // and the other four as false, so the new screen's onStart checks only the point history
        // button. A null tab makes the enum switch throw NullPointerException.
        switch (tab) {
            case HOME:
                this.chkTabHome = true;
                this.chkTabPurchaseHistory = false;
                this.chkTabPointHistory = false;
                this.chkTabSpeedOrder = false;
                this.chkTabMenu = false;
                break;
            case PURCHASE_HISTORY:
                this.chkTabHome = false;
                this.chkTabPurchaseHistory = true;
                this.chkTabPointHistory = false;
                this.chkTabSpeedOrder = false;
                this.chkTabMenu = false;
                break;
            case POINT_HISTORY:
                this.chkTabHome = false;
                this.chkTabPurchaseHistory = false;
                this.chkTabPointHistory = true;
                this.chkTabSpeedOrder = false;
                this.chkTabMenu = false;
                break;
            case SPEED_ORDER:
                this.chkTabHome = false;
                this.chkTabPurchaseHistory = false;
                this.chkTabPointHistory = false;
                this.chkTabSpeedOrder = true;
                this.chkTabMenu = false;
                break;
            case MENU:
                this.chkTabHome = false;
                this.chkTabPurchaseHistory = false;
                this.chkTabPointHistory = false;
                this.chkTabSpeedOrder = false;
                this.chkTabMenu = true;
                break;
            case NONE:
            default:
                this.chkTabHome = false;
                this.chkTabPurchaseHistory = false;
                this.chkTabPointHistory = false;
                this.chkTabSpeedOrder = false;
                this.chkTabMenu = false;
                break;
        }
    }

    /** 各Activity横にあるメニュータブを遷移するlistener */
    View.OnClickListener btnBarcodeListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Opens the login screen without calling setActiveTab, so the current tab selection is
            // passed along unchanged.
            final Intent intent = new Intent(AbstractBaseActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    };

    /** 各Activity横にあるメニュータブを遷移するlistener */
    View.OnClickListener btnHomeListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final Intent intent = new Intent(AbstractBaseActivity.this, HomeWebViewActivity.class);
            // The flag has to be set before startActivity, because the overridden startActivity
            // copies the fields into the intent at that moment.
            AbstractBaseActivity.this.setActiveTab(EnumTab.HOME);
            startActivity(intent);
        }
    };

    /** 各Activity横にあるメニュータブを遷移するlistener */
    View.OnClickListener btnPurchaseHistoryListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final Intent intent = new Intent(AbstractBaseActivity.this, PurchaseHistoryWebViewActivity.class);
            AbstractBaseActivity.this.setActiveTab(EnumTab.PURCHASE_HISTORY);
            startActivity(intent);
        }
    };

    /** 各Activity横にあるメニュータブを遷移するlistener */
    View.OnClickListener btnPointHistoryListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final Intent intent = new Intent(AbstractBaseActivity.this, PointHistoryWebViewActivity.class);
            AbstractBaseActivity.this.setActiveTab(EnumTab.POINT_HISTORY);
            startActivity(intent);
        }
    };

    /** 各Activity横にあるメニュータブを遷移するlistener */
    View.OnClickListener btnSpeedOrderListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final Intent intent = new Intent(AbstractBaseActivity.this, SpeedOrderWebViewActivity.class);
            // Unlike the other tabs, speed order starts in a fresh task. NEW_TASK together with
            // CLEAR_TASK clears the existing task first, so the speed order screen becomes its
            // root and back does not return to the previous tab.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            AbstractBaseActivity.this.setActiveTab(EnumTab.SPEED_ORDER);
            startActivity(intent);
        }
    };

    /** 各Activity横にあるメニュータブを遷移するlistener */
    View.OnClickListener btnMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Same order as the other tabs: mark MENU active, then start, so the menu screen opens
            // with only its own tab checked.
            final Intent intent = new Intent(AbstractBaseActivity.this, MenuActivity.class);
            AbstractBaseActivity.this.setActiveTab(EnumTab.MENU);
            startActivity(intent);
        }
    };

}
