package ui.objects;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Square container: its height always follows its width, so the children get a square box whatever
 * height the parent offers.
 */
public class SquareFrameLayout extends FrameLayout
{
	public SquareFrameLayout(Context context) { super(context); }
	public SquareFrameLayout(Context context, AttributeSet attrs) { super(context, attrs); }
	public SquareFrameLayout(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width spec is used for both dimensions to keep the layout square
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
