package jp.dordalor.sanseido.cssd.common;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;

import jp.dordalor.sanseido.cssd.R;
import jp.dordalor.sanseido.cssd.members.BooksSearchWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The keyboard layout tells shown / hidden only when the state changes, against the tallest height measured. */
@RunWith(RobolectricTestRunner.class)
public class DetectableKeyboardEventLayoutTest {

    @Test
    public void tellsOnlyChangesAgainstTheTallestHeight() {
        BooksSearchWebViewActivity screen = Robolectric.buildActivity(BooksSearchWebViewActivity.class).setup().get();
        DetectableKeyboardEventLayout layout = screen.findViewById(R.id.books_search_view);
        final StringBuilder events = new StringBuilder();
        layout.setKeyboardListener(new DetectableKeyboardEventLayout.KeyboardListener() {
            public void onKeyboardShown() {
                events.append("shown ");
            }

            public void onKeyboardHidden() {
                events.append("hidden ");
            }
        });
        int width = MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY);
        // full, keyboard up, a taller keyboard, down again, a new tallest height, keyboard up against that
        for (int height : new int[] {1000, 600, 500, 1000, 1000, 1200, 1000}) {
            layout.forceLayout(); // as a window resize does
            layout.measure(width, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        assertEquals("shown hidden shown ", events.toString());
    }
}
