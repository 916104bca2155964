/*
 * Text view that applies Open Sans SemiBold from assets on construction. It recolours text that
 * starts as adminBlueDark with the session's appManagerColor whenever reseller_id is not "0".
 */
package ui.objects;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.global.TalnonorApplication;
import com.talnonor.R;

import devTools.appHelpers;

public class TextViewOpenSansSemiBold extends AppCompatTextView
{
	public TextViewOpenSansSemiBold(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); init(); }
	public TextViewOpenSansSemiBold(Context context, AttributeSet attrs) { super(context, attrs); init(); }
	public TextViewOpenSansSemiBold(Context context) { super(context); init(); }

	public void init()
	{
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/opensanssemibold.ttf");
		setTypeface(tf);
		// getCurrentTextColor is read after the super constructor has applied any XML textColor,
		// so a colour given in layout attributes can trigger the swap. Each instance loads its own
		// Typeface from the asset file.
		if(this.getCurrentTextColor() == ContextCompat.getColor(TalnonorApplication.getAppContext(), R.color.adminBlueDark)) {

			if (!getResources().getString(R.string.reseller_id).equals("0")) {
				setTextColor(Color.parseColor(appHelpers.getSession("appManagerColor")));

			}
		}
	}
}
