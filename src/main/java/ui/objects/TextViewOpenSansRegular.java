/*
 * Text view that sets Open Sans Regular from assets at construction. It swaps the adminBlueDark
 * text colour for the session's appManagerColor only when the reseller_id string resource is
 * anything other than "0".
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

public class TextViewOpenSansRegular extends AppCompatTextView
{
	public TextViewOpenSansRegular(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); init(); }
	public TextViewOpenSansRegular(Context context, AttributeSet attrs) { super(context, attrs); init(); }
	public TextViewOpenSansRegular(Context context) { super(context); init(); }

	public void init()
	{
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/opensansregular.ttf");
		setTypeface(tf);
		// Colours are compared as packed ARGB ints, so only an exact match with adminBlueDark is
		// replaced. A colour that differs in any channel, alpha included, stays as it is.
		if(this.getCurrentTextColor() == ContextCompat.getColor(TalnonorApplication.getAppContext(), R.color.adminBlueDark)) {

			if (!getResources().getString(R.string.reseller_id).equals("0")) {
				setTextColor(Color.parseColor(appHelpers.getSession("appManagerColor")));

			}
		}
	}
}
