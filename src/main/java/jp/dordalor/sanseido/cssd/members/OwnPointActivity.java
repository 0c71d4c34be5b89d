/*
 * Shows the member's current point balance and the points that expire at year end, using data
 * passed in by the screen that opened it. onCreate sets up the layout, the tab menu, and a
 * member-card button that switches to the card screen and closes this one. onStart reads the
 * NOW_DATE date and the OWN_POINT_INFO map from the intent, and fills the text views each time the
 * screen becomes visible.
 */
package jp.dordalor.sanseido.cssd.members;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import jp.dordalor.sanseido.cssd.R;

/**
 * 所有ﾎﾟｲﾝﾄ画面
 *
 */
public class OwnPointActivity extends AbstractBaseActivity {
    //ポイント情報
    private HashMap<String, Object> own_point_info;
    private Date now_date;


    //会員証ボタンリスナ
    View.OnClickListener btnMemberCardListener = new View.OnClickListener() {

        @Override
        public void onClick(View v){
            Intent nextIntent = new Intent(OwnPointActivity.this, MemberCardActivity.class);
            startActivity(nextIntent);
            // finish after startActivity makes the card screen replace this one rather than stack
            // on it.
            finish();
        }
    };


    /**
     * 画面生成
     *
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.own_point);

        screenName = "OwnPointView";

        //会員証ボタン押下時処理
        ((Button)findViewById(R.id.op_btn_go_member_card)).setOnClickListener(btnMemberCardListener);

        // タブメニューの表示定義
        setTabMenuEvent();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();

        //インテントから前画面のデータを取得
        final Intent intent = getIntent();
        // Both extras are read again on every onStart. NOW_POINT and the expiring-point values are
        // cast to String from the map.
        now_date = (Date)intent.getSerializableExtra("NOW_DATE");                    //現在日
        own_point_info = (HashMap<String, Object>)intent.getSerializableExtra("OWN_POINT_INFO");  //所有ポイント

        //現在日の表示
        final SimpleDateFormat now_format = new SimpleDateFormat("yyyy年MM月dd日現在");
        final TextView textNow_date = (TextView)findViewById(R.id.op_now_date);
        textNow_date.setText(now_format.format(now_date));

        //所有ポイント数の表示
        final TextView textOwn_nowpoint = (TextView)findViewById(R.id.op_own_nowpoint);
        textOwn_nowpoint.setText((String)own_point_info.get("NOW_POINT"));

        // 12/31までの日付書式と期限切れﾎﾟｲﾝﾄ
        final Calendar calendar = Calendar.getInstance();
        // Only the year comes from the calendar, because month and day are literal in the pattern.
        // A date in year Y therefore shows as "Y年12月31日".
        final SimpleDateFormat dec31_format = new SimpleDateFormat("yyyy年12月31日");
        final String kigengire_point_str;

        calendar.setTime(now_date);
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);    // 年末の指定月

        // KIGENGIRE_POINT is used when present. Otherwise KIGENGIRE1_POINT is shown, and if both
        // are missing the text view gets null.
        if(own_point_info.get("KIGENGIRE_POINT") != null) {
            //期限切れﾎﾟｲﾝﾄで取得
            kigengire_point_str = (String)own_point_info.get("KIGENGIRE_POINT");
        }else{
            //なければ期限切れ1ﾎﾟｲﾝﾄで取得
            kigengire_point_str = (String)own_point_info.get("KIGENGIRE1_POINT");
        }

        final TextView textOwn_month = (TextView)findViewById(R.id.op_limit_month);
        final TextView textOwn_point = (TextView)findViewById(R.id.op_limit_point);
        textOwn_month.setText(dec31_format.format(calendar.getTime()));  //12/31期限月を表示
        textOwn_point.setText(kigengire_point_str);      //期限切れﾎﾟｲﾝﾄを表示

        //前画面に完了したことを報告
        noticeResult();
    }

    /**
     * 初期処理の完了を前画面に戻す
     *
     */
    private void noticeResult(){
        //呼び出し元に返す値を設定
        setResult(RESULT_OK);
    }


    @Override
    protected void onDestroy() {
        now_date=null;
        own_point_info=null;

        super.onDestroy();

        // Walks this screen's view tree after super.onDestroy to release its drawables.
        cleanupView(findViewById(R.id.own_point_view));
    }

    /**
     * Releases the image, seek bar and background drawables of this view and, depth first, of
     * every descendant. There is no WebView case here.
     */
    public static final void cleanupView(View view) {
        // 画像などのﾘｿｰｽ参照を外し、子ﾋﾞｭｰにも再帰的に適用する
        if(view instanceof ImageButton) {
            ((ImageButton)view).setImageDrawable(null);
        }else if(view instanceof ImageView){
            ((ImageView)view).setImageDrawable(null);
        }else if(view instanceof SeekBar){
            ((SeekBar)view).setProgressDrawable(null);
            ((SeekBar)view).setThumb(null);
        }

        view.setBackgroundDrawable(null);

        if(view instanceof ViewGroup){
            ViewGroup grp = (ViewGroup)view;
            int max = grp.getChildCount();
            for(int i = 0; i < max; i++){
                cleanupView(grp.getChildAt(i));
            }
        }
    }
}
