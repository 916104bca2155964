/*
 * Checks under Robolectric that SquareFrameLayout takes its measured height from its width.
 */
package ui.objects;

import static org.junit.Assert.assertEquals;

import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SquareFrameLayoutTest {

    @Test
    public void heightFollowsWidth() {
        SquareFrameLayout layout = new SquareFrameLayout(RuntimeEnvironment.getApplication());
        // Width 300 and height 120, both EXACTLY, must give a 300 by 300 measure, so the given
        // height is overridden.
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        assertEquals(300, layout.getMeasuredWidth());
        assertEquals(300, layout.getMeasuredHeight());
    }
}
