/*
 * Shows the general settings form, setting the screen title and handing loading and saving to the
 * base class's fillForm under the "getSettings" and "setSettings" names. Vertical scroll position
 * toggles the shade: hidden at the top, shown otherwise.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.global.ScrollViewListener;
import com.talnonor.R;

import ui.objects.ScrollViewExt;

public class SettingsFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener{
	TextView  txtInstallNumber, txtPushNumber, txtCouponNumber;
	BizGridAdapter  adapter;
	static int SINGLE_APP_RESULT = 3;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		((MyApp) getActivity()).setInnerFragmetUI(false,true);
		( (MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.settings_general));
		setSpaceHeight();
		((ScrollViewExt)view.findViewById(R.id.mainScroll)).setScrollViewListener(this);
		fillForm("getSettings", "setSettings");
		return view;
	}
	


	
	//=========================================================================================================================
	// override methods	
	//=========================================================================================================================

	@Override
	public void onDetach() {
		super.onDetach();
		( (MyApp) getActivity()).hideFinalLabel();
	}


	
	//=========================================================================================================================
	// Onclick event	
	//=========================================================================================================================
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        // Every scroll change is logged with its new and old coordinates.
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
        // y of 0 means the form is at the top, where no shade is shown.
        if(y==0){
        	hideShade();	
        }else{
        	displayShade();
        }
    }
}
