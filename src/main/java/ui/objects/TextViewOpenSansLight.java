/*
 * Text view that loads the Open Sans Light font from assets. If its starting text colour equals
 * the adminBlueDark colour resource and the reseller_id string is not "0", it swaps that colour
 * for the one stored in the session under appManagerColor.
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

public class TextViewOpenSansLight extends AppCompatTextView
{
	public TextViewOpenSansLight(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); init(); }
	public TextViewOpenSansLight(Context context, AttributeSet attrs) { super(context, attrs); init(); }
	public TextViewOpenSansLight(Context context) { super(context); init(); }

	public void init()
	{
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/opensanslight.ttf");
		setTypeface(tf);
		// All three constructors call init after super, so this test sees the colour already set
		// by XML attributes or the theme default. Color.parseColor throws if the session value is
		// not a colour string it can parse.
		if(this.getCurrentTextColor() == ContextCompat.getColor(TalnonorApplication.getAppContext(), R.color.adminBlueDark)) {

			if (!getResources().getString(R.string.reseller_id).equals("0")) {
				setTextColor(Color.parseColor(appHelpers.getSession("appManagerColor")));

			}
		}

	}
}
