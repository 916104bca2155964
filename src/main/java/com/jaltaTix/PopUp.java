/*
 * A full-screen activity that fetches a greeting for the push id passed as md_parent and renders
 * it. onCreate sets the base layout and, when online, sends request code 5. getJSON parses the
 * reply and passes it to fillDates. fillDates inflates a layout chosen by the reply's view_android
 * value, loads the background image with Picasso, and gives three text views their texts, colors
 * and fonts from the reply. The close button and the back key both finish the activity with a
 * slide-down animation.
 */
package com.jaltaTix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.talnonor.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import devTools.apiClass;
import devTools.appHelpers;

import org.json.JSONException;
import org.json.JSONObject;

public class PopUp extends extendLayouts implements View.OnClickListener, apiClass.OnJsonComplete{
	/**
	 * Static and shared by all instances; it is set in onCreate and used by fillDates.
	 */
	private static LayoutInflater inflater = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	Bundle extras = getIntent().getExtras();
    	String md_parent = extras.getString("md_parent");
    	// The request below takes the business id from BizInfo, not from this extra.
    	biz_id = extras.getString("biz_id");
    	setContentView(R.layout.frame_greeting_full);
        // Lets the content lay out behind the system bars.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        ImageView btnClosePopUp = ((ImageView) findViewById(R.id.btnClosePopUp));
        btnClosePopUp.setOnClickListener(this);
        if (appHelpers.isOnline(PopUp.this)) {
        	showPB(getResources().getString(R.string.menu_label_234));
		    apiClass ap = new apiClass(5, PopUp.this, PopUp.this);
		    // Sends action getGreeting and uses md_parent as the push_id.
		    ap.execute(String.format("%s/api/get_push.php?action=%s&bizid=%s&push_id=%s", appHelpers.getSession("talnonorUrl", PopUp.this), "getGreeting", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),md_parent), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
        } else {
        	closePB();
        	appHelpers.mess(PopUp.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
    }
    
    private void fillDates(JSONObject jObject) {
		try {
			// The layout name is built from the reply; for example, view_android "2" selects
			// frame_greeting_2.
			String resNmane = String.format("frame_greeting_%s",jObject.getString("view_android"));
	        // getIdentifier returns 0 when no layout has that name; inflating 0 throws, and the
	        // catch below swallows it.
	        int layOutId = getResources().getIdentifier(resNmane, "layout", getPackageName());
	        final RelativeLayout container_main = (RelativeLayout) findViewById(R.id.container_main);
	        // With attachToRoot set to true, inflate returns container_main itself, so the lookups
	        // below search the newly added children through it.
	        final View view = inflater.inflate(layOutId, container_main, true);
	        Target target = new Target() {
				@SuppressWarnings("deprecation")
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					container_main.setBackground(new BitmapDrawable(getResources(), bitmap));
				}
				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) { }
				@Override
				public void onBitmapFailed(Drawable errorDrawable) { }
			};
	        Picasso.with(this).load(jObject.getString("background")).into(target);
	        // keep a strong reference so the target is not garbage collected before loading
	        container_main.setTag(target);

	        TextView greetings = ((TextView) view.findViewById(R.id.greatings));
	        TextView mainText = ((TextView) view.findViewById(R.id.mainText));
	        TextView signuture = ((TextView) view.findViewById(R.id.signuture));
	        
	        greetings.setText(jObject.getString("greeting"));
	        mainText.setText(jObject.getString("main_text"));
	        signuture.setText(jObject.getString("signature"));
	        
	        greetings.setTextColor(Color.parseColor(jObject.getString("color1")));
	        mainText.setTextColor(Color.parseColor(jObject.getString("color2")));
	        signuture.setTextColor(Color.parseColor(jObject.getString("color3")));	
	        
	        // Font file names are taken from the reply and resolved under assets/fonts;
	        // createFromAsset throws if the file is absent.
	        Typeface greetingsFont = Typeface.createFromAsset(getAssets(), String.format("fonts/%s", jObject.getString("font1")));
	        Typeface mainTextFont = Typeface.createFromAsset(getAssets(), String.format("fonts/%s", jObject.getString("font2")));
	        Typeface signutureFont = Typeface.createFromAsset(getAssets(), String.format("fonts/%s", jObject.getString("font3")));
	        
	        greetings.setTypeface(greetingsFont);
	        mainText.setTypeface(mainTextFont);
	        signuture.setTypeface(signutureFont);
		} catch (Exception e) {}
		
		// Runs whether or not rendering succeeded.
		closePB();
	}
    
    @Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    public void onBackPressed() {
		finish();
		// Called after finish so the slide-down exit animation applies to this activity.
		overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
    }

	@Override
	public void getJSON(int requestCode, String response) {
		JSONObject JPObject = null;
        if (requestCode == 5) {
        	try {
				// If parsing fails, JPObject stays null; fillDates then throws at its first
				// getString, which its catch absorbs, so only the progress bar closes.
				JPObject  = new JSONObject(response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	fillDates(JPObject);
        }
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnClosePopUp){
			finish();
			overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
		}
		
	}
}
