/*
 * Shows the logged-in member's card (name, a 13-digit member number and a barcode) from the saved
 * member record, and offers a button that fetches the member's own-point data from a server before
 * opening the point screen. onCreate loads "member_info.dat" and sets authFlg only when a member
 * id could be formatted; otherwise it opens LoginActivity and finishes. onStart fills the views
 * only when authFlg is set. The button shows a spinner and starts a thread running run(), which
 * calls getOwnPoint, opens OwnPointActivity on success, and then posts to handler. The handler
 * closes the spinner on the UI thread and shows an error when the fetch failed.
 */
package jp.dordalor.sanseido.cssd.members;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import jp.dordalor.sanseido.cssd.R;
import jp.dordalor.sanseido.cssd.common.BarCodeHelper;
import jp.dordalor.sanseido.cssd.common.CommonUtility;
import jp.dordalor.sanseido.cssd.common.Constants;
import jp.dordalor.sanseido.cssd.common.HttpDataGet;

/**
 * 会員カード画面を表示するActivity
 */
public class MemberCardActivity extends AbstractBaseActivity implements Runnable {
    /**
     * Set in onCreate only when member_id was obtained; onStart skips all view filling when false,
     * since member_info may then be null.
     */
    private boolean authFlg = false;
    private String member_id;
    private HashMap<String, Object> member_info;
    /**
     * Written by the worker thread in run() and read by the handler afterwards, so the success
     * check and the error message agree.
     */
    private boolean isGetOwnPoint = false;
    private HashMap<String, Object> own_point_info;

    private ProgressDialog progressDialog;
    private Thread thread;
    
    /** 自社ポイントへ行くボタンのクリックイベント */
    View.OnClickListener btnOwnPointListener = new View.OnClickListener() {
        public void onClick(View v) {
            // A fresh map is made before each fetch because getOwnPoint merges the response into
            // own_point_info with putAll and would fail on null.
            own_point_info = new HashMap<String, Object>();
            progressDialog = new ProgressDialog(MemberCardActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("実行中・・・");
            
            progressDialog.show();

            thread = new Thread(MemberCardActivity.this);
            thread.start();
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_card);
        authFlg = false;
        screenName = "MemberCardView";
        
        ((Button) findViewById(R.id.mc_btn_go_own_point)).setOnClickListener(btnOwnPointListener);

        // ログイン情報取得
        if((this.member_info = CommonUtility.loadSettings(this, "member_info.dat")) != null) {
            try {
                // The thirteen-zero pattern left-pads the numeric id, e.g. 12345 becomes
                // "0000000012345"; a missing or non-Long value throws, leaving member_id null.
                DecimalFormat df = new DecimalFormat("0000000000000");
                member_id = df.format((Long) member_info.get("MEMBER_ID"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        
        // member_id is null both when no settings file exists and when formatting failed; either
        // case sends the user to login with this class name so that screen knows where the request
        // came from.
        if(member_id != null) {
            authFlg = true;
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("ACTIVITY_NAME", MemberCardActivity.class.getName());
            this.startActivity(intent);
            
            this.finish();
        }
        
        // タブメニュー初期化
        setTabMenuEvent();
    }
    
    public void run(){
        Date nowDt = new Date();
        try {
            // If getOwnPoint throws, isGetOwnPoint keeps the value it already had.
            isGetOwnPoint = getOwnPoint(member_id, nowDt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if(isGetOwnPoint) {
            Intent intent = new Intent(this, OwnPointActivity.class);
            intent.putExtra("MEMBER_ID", member_id);
            intent.putExtra("MEMBER_INFO", member_info);
            // The same Date used for the request's NOW_DATE is handed on, so the next screen sees
            // the date the points were fetched for.
            intent.putExtra("NOW_DATE", nowDt);
            intent.putExtra("OWN_POINT_INFO", own_point_info);
            
            this.startActivity(intent);
            
            this.finish();
        } else {
            this.setResult(RESULT_CANCELED);
        }
        
        // Sent on both outcomes so the spinner is always dismissed.
        handler.sendEmptyMessage(0);
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the UI thread, where dialogs may be touched.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = null;
            
            showLoginMessage();
        }
    };
    
    private void showLoginMessage() {
        if(!isGetOwnPoint) { 
            CommonUtility.showDialog(this, "", getResources().getString(R.string.msg_012));
        }
    }
    
    private boolean getOwnPoint(CharSequence memberId, Date nowDt) throws IOException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        HttpDataGet getData = new HttpDataGet();

        // A failed connection ends the fetch with false before any request is built.
        if(getData.connectURL(this.getResources().getString(R.string.own_point_url),
                this.getResources().getString(R.string.request_method),
                this.getResources().getString(R.string.request_charset),
                this.getResources().getString(R.string.request_contenttype)) == false) {
            return false;
        }

        // リクエストパラメータをHashMapにセット
        HashMap<String, Object> paramBodyMap = new HashMap<String, Object>();
        paramBodyMap.put("MEMBER_ID", memberId.toString());
        
        paramBodyMap.put("NOW_DATE", sdf.format(nowDt));
        
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        // The body map is nested under the "REQUEST_IF0202" key; makeTag builds the XML request
        // from this nested map.
        paramMap.put("REQUEST_IF0202", paramBodyMap);
        
        ByteArrayOutputStream xmlStream = new ByteArrayOutputStream();
        String xmlData = CommonUtility.makeTag(paramMap, xmlStream, true);    // XMLデータ作成
        xmlStream.close();
        String responseData = getData.getPostData(xmlData);
        getData.connectClose();
        
        this.own_point_info.putAll(CommonUtility.parseXmlData(responseData));
        
        // Success only when the parsed RESULT_CODE equals 1; any other code yields false.
        if((Integer) this.own_point_info.get("RESULT_CODE") == 1) {
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        if(!authFlg) {
            return;
        }
        
        TextView tv = (TextView) this.findViewById(R.id.mc_member_name);
        // Full-width space separates the two name parts on one line; longer names switch to a line
        // break.
        String spaceChar = "\u3000";
        
        // お名前の表示サイズ調整
        int len = member_info.get("NAME1").toString().length()
                + member_info.get("NAME2").toString().length();
        // Sizes step down by combined name length, e.g. 12 + 10 = 22 characters gives size 13 on
        // two lines, while 10 or fewer gives size 18 on one line.
        if(len > 30) {
            tv.setTextSize(10);
            spaceChar = "\n";
        } else if(len > 20) {
            tv.setTextSize(13);
            spaceChar = "\n";
        } else if(len > 10) {
            tv.setTextSize(15);
            spaceChar = "\n";
        } else {
            tv.setTextSize(18);
        }
        
        tv.setText(new StringBuffer().append(member_info.get("NAME1")).append(spaceChar).append(member_info.get("NAME2")).append("　").append(getResources().getString(R.string.honorific)).toString());
        
        tv = (TextView) this.findViewById(R.id.mc_member_id);
        tv.setText(this.member_id);
        
        // バーコード
        ImageView iv = (ImageView) this.findViewById(R.id.mc_barcode_image);
        BarCodeHelper bch = new BarCodeHelper(Constants.IMG_WIDTH, Constants.IMG_HEIGHT, null);
        
        // The check digit computed over the padded id is compared with its last character; a
        // mismatch only shows msg_006, and the barcode is still drawn.
        String checkDigit13 = bch.getCheckDigit13(member_id);
        if(!checkDigit13.equals(member_id.substring(member_id.length() - 1, member_id.length()))) {
            CommonUtility.showDialog(this, "", getResources().getString(R.string.msg_006));
        }
        
        // The bitmap must match the size given to BarCodeHelper. setPixels uses the row width as
        // its stride.
        Bitmap image = Bitmap.createBitmap(Constants.IMG_WIDTH, Constants.IMG_HEIGHT, Bitmap.Config.ARGB_8888);
        // The barcode is encoded from the raw MEMBER_ID Long, not the padded member_id, e.g.
        // "12345" rather than "0000000012345".
        image.setPixels(bch.makeImage(((Long) member_info.get("MEMBER_ID")).toString()), 0, Constants.IMG_WIDTH, 0, 0, Constants.IMG_WIDTH, Constants.IMG_HEIGHT);
        
        iv.setImageBitmap(image);
        
        tv = (TextView) this.findViewById(R.id.mc_message);
        tv.setText(R.string.msg_002);
        
        noticeResult();
    }
    
    private void noticeResult() {
        // Reports RESULT_OK to a caller each time the card is shown.
        setResult(RESULT_OK);
    }
    
    @Override
    protected void onDestroy() {
        member_id = null;
        this.member_info = null;
        super.onDestroy();
        cleanupView(this.findViewById(R.id.member_card_view));
    }
    
    /**
     * Walks the view tree depth-first and drops image, progress, thumb and background drawables
     * from every view so they are no longer referenced by this screen.
     */
    public static final void cleanupView(View view) {
        if (view instanceof ImageButton) {
            ((ImageButton)view).setImageDrawable(null);
        } else if(view instanceof ImageView) {
            ((ImageView)view).setImageDrawable(null);
        } else if(view instanceof SeekBar) {
            ((SeekBar)view).setProgressDrawable(null);
            ((SeekBar)view).setThumb(null);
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
}
