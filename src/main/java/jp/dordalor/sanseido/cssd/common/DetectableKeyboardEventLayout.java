/*
 * Turns layout measuring into keyboard shown and hidden callbacks by comparing each measured
 * height with the tallest height seen so far. The stored state only changes while a listener is
 * set, and a callback fires only when that state flips.
 */
package jp.dordalor.sanseido.cssd.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * ソフトキーボードの開閉を知らせるレイアウト。
 * キーボードが画面の高さを取ると、これまでで最も高かった高さより低く測られるので「表示」、
 * その高さに戻ると「非表示」として、状態が変わったときだけリスナーに知らせる。
 */
public class DetectableKeyboardEventLayout extends LinearLayout {

    /** キーボード開閉のリスナー */
    public interface KeyboardListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

    private KeyboardListener keyboardListener;

    /** これまでに測った最大の高さ（キーボードなしの高さ） */
    private int maxHeight = 0;

    private boolean keyboardShown = false;

    public DetectableKeyboardEventLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.keyboardListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // maxHeight is raised before the comparison, so a new tallest height counts as hidden. The
        // heights 1000, 600, 500, 1000, 1200, 1000 give shown, hidden, shown.
        maxHeight = Math.max(maxHeight, height);
        boolean shown = height < maxHeight;
        // keyboardShown is updated only when a listener exists, so measures taken before
        // setKeyboardListener record nothing.
        if (shown != keyboardShown && keyboardListener != null) {
            keyboardShown = shown;
            if (shown) {
                keyboardListener.onKeyboardShown();
            } else {
                keyboardListener.onKeyboardHidden();
            }
        }
        // super.onMeasure must still run because it sets the measured dimensions.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
