/*
 * Builds a screen around one large round button whose look and action come from the first entry of
 * the business engagement list, held in buttonData. onCreateView inflates the layout and fills the
 * logo, title and text from that entry. When checkOnline returns nonzero, it sets the header and
 * logo and draws the button in one_button; otherwise it asks the host activity to go back.
 * updateButtonVisualContent then may swap in the "regular" title and text. A click runs either the
 * regular selector or the action selector through Utils, and every colour is derived from theme
 * colour1 via Color.parseColor.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldeto.CoverFlowAdapter;
import com.meldeto.MenuGridAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.OneButtonConfigurationData;
import com.global.Utils;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class OneButton_Fragment extends extendBaseFragment{
	
	boolean headerAdded=false;
	MenuGridAdapter adapter;
	CoverFlowAdapter coverCoverFlowAdapter;
    TextView centerText;
    TextView bottomText;
	myImageLoader themeiml;
	ViewGroup localContainer;

    OneButtonConfigurationData buttonData;
    ArrayList<HashMap<String,String>> modulesList;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) 
    {
		super.onCreateView(inflater, container, savedInstanceState);
		mainLayout=inflater.inflate(R.layout.one_button_layout,container, false);

		activity = (Activity) mainLayout.getContext();
		this.myInflater=inflater;
	    localContainer=container;
	    db = new dbUtils(activity);
	    this.themeiml = new myImageLoader(getActivity());
		
	    ImageView logoImage	= (ImageView)mainLayout.findViewById(R.id.imagePlaceholder);

        String theme_name = BizInfo.BizProperty.themeObject.getBiz_theme_name();
        // Precondition: the engagement list holds at least one entry, since get(0) on an empty
        // list throws IndexOutOfBoundsException.
        buttonData = BizInfo.BizProperty.getEngagementDataArray().get(0);

        String symbol = buttonData.getSymbol();

        // The SVG path is themeUrl/templates/theme/symbol, with "theme/<name>" passed as the local
        // folder and a 60 by 60 size. For theme "blue" and symbol "bell" that gives
        // "<themeUrl>/templates/blue/bell" and folder "theme/blue".
        if (logoImage != null)
            themeiml.DisplaySVG(String.format("%s/templates/%s/%s", appHelpers.getSession("themeUrl", getActivity()), theme_name, symbol), symbol, logoImage, String.format("theme/%s", theme_name), BizInfo.BizProperty.themeObject.getBiz_theme_color1(), 60, 60);
	    
		centerText=(TextView)mainLayout.findViewById(R.id.centerText);
        centerText.setText(buttonData.getTitle());
        // The title uses headerColor derived from colour1, while the bottom text below uses
        // colour1 directly.
        centerText.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));

        bottomText=(TextView)mainLayout.findViewById(R.id.bottomText);
        bottomText.setText(buttonData.getText());
        bottomText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));

		showNested(false);
	    
	    // Only a nonzero checkOnline result fills the bundle and draws the button. Zero casts the
	    // host to extendLayouts, so a host of another type throws ClassCastException.
	    if (checkOnline() != 0) 
	    {
	    	fillBundele();
	    	fillInfo();
	    }
	    else
	    {
	    	((extendLayouts)getActivity()).globalGoBack(true);
	    }
	    
	    // Runs in both branches and may overwrite the title and text set above.
	    updateButtonVisualContent();
	    
		return mainLayout;
	}
	
	private void fillInfo()
	{
		setMainLabel(BizInfo.BizProperty.get_biz_menu_header());
	    fillLogo();
	    
	    one_button();
	}

	public void one_button()
	{
		// The shader factory is called on each resize, so the gradient always spans the drawable's
		// current height.
		PaintDrawable baseButtonPaintDrawable=new PaintDrawable();
		baseButtonPaintDrawable.setShape(new OvalShape());
		ShapeDrawable.ShaderFactory myShaderFactory = new ShapeDrawable.ShaderFactory() 
		{
	        @Override
	        public Shader resize(int width, int height) 
	        {
	            // With null positions the three colours sit at 0, 0.5 and 1 of the height. Shade
	            // factors 0.98, 0.98 and 0.8 keep the upper half flat and shift only the lower
	            // half. REPEAT has no visible effect because the gradient already covers 0 to
	            // height.
	            LinearGradient linearGradient = new LinearGradient(0, 0, 0, height,
	        		new int[]{appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),0.98f),
                            appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),0.98f),
                            appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),0.8f)},
	                null, Shader.TileMode.REPEAT);
	            return linearGradient;
	        }
	    };
	    baseButtonPaintDrawable.setShaderFactory(myShaderFactory);
	    
	    appHelpers.setBackgroundDrawableToObject((LinearLayout)mainLayout.findViewById(R.id.baseButton), baseButtonPaintDrawable);
	    
	    LinearLayout baseButtonPixel=(LinearLayout)mainLayout.findViewById(R.id.baseButtonpixel);
	    // The cast needs the layout to give baseButtonpixel a GradientDrawable background; any
	    // other drawable type throws ClassCastException.
	    GradientDrawable bgShape = (GradientDrawable)baseButtonPixel.getBackground();
	    bgShape.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
	    
		PaintDrawable baseButtonInner_PaintDrawable=new PaintDrawable();
		baseButtonInner_PaintDrawable.setShape(new OvalShape());
		ShapeDrawable.ShaderFactory baseButtonInner_ShaderFactory = new ShapeDrawable.ShaderFactory() 
		{
	        @Override
	        public Shader resize(int width, int height) 
	        {
	            // Uses the same factors as the outer ring in reverse order, 0.8 at the top, so the
	            // two gradients run opposite ways.
	            LinearGradient linearGradient = new LinearGradient(0, 0, 0, height,
	        		new int[]{appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),0.8f),
                            appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),0.98f),
                            appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),0.98f)},
	                null, Shader.TileMode.REPEAT);
	            return linearGradient;
	        }
	    };
	    baseButtonInner_PaintDrawable.setShaderFactory(baseButtonInner_ShaderFactory);
	    
	    appHelpers.setBackgroundDrawableToObject((LinearLayout)mainLayout.findViewById(R.id.baseButtonInner), baseButtonInner_PaintDrawable);
	    
	    LinearLayout baseButtonInnerFill=(LinearLayout)mainLayout.findViewById(R.id.baseButtonInnerFill);
	    
	    appHelpers.setBackgroundDrawableToObject(baseButtonInnerFill, createButton());
	    
	    baseButtonInnerFill.setOnTouchListener(new View.OnTouchListener() 
	    {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// A press shrinks the view to 97% about its centre over 70 ms, and fillAfter holds
				// it shrunk until release.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					ScaleAnimation scale = new ScaleAnimation(1.0f, 0.97f, 1.0f, 0.97f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		    		scale.setDuration(70);

		    		AnimationSet set = new AnimationSet(false);
		    		set.setFillAfter(true);
		    		set.setFillEnabled(true);

		    		set.addAnimation(scale);
		    		v.startAnimation(set);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					// Scaling from 1 to 1 replaces the held animation, so the view returns to full
					// size at once. Only DOWN and UP are handled; other actions such as
					// ACTION_CANCEL leave the last animation in place.
					ScaleAnimation scale = new ScaleAnimation(1.0f, 1f, 1.0f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		    		scale.setDuration(100);

		    		AnimationSet set = new AnimationSet(false);
		    		set.setFillAfter(true);
		    		set.setFillEnabled(true);

		    		set.addAnimation(scale);
		    		v.startAnimation(set);
				}
				
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires.
				return false;
			}
		});
	    
	    baseButtonInnerFill.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Both selectors are read from buttonData on every click, not cached.
				String regularBehaviourSelectorString = buttonData.getRegularSelector();
                String actionSelectorString = buttonData.getActionSeclector();


                Utils u = new Utils(getActivity(),buttonData);
                // A fresh Utils decides per click whether regular behaviour applies.
                if (u.shouldUseRegularBehaviour())
                {
                    // In regular mode the literal "openModule" opens the entity by id. Any other
                    // selector is invoked by name only if Utils reports that it responds to it.
                    if (regularBehaviourSelectorString.equals("openModule"))
                        openModule(buttonData.getEntityId());
                    else if (u.respondsToSelector(regularBehaviourSelectorString))
                    {
                        try
                        {
                            u.callByName(regularBehaviourSelectorString);
                        }
                        catch (Exception e)
                        {
                            // A failure in the by-name call is printed and swallowed, so the click
                            // simply does nothing more.
                            e.printStackTrace();
                        }
                    }
                }
                else if (u.respondsToSelector(actionSelectorString))
                {
                    try
                    {
                        u.callByName(actionSelectorString);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
			}
		});
    	
    	((extendLayouts)getActivity()).closePB();
	}


    private void updateButtonVisualContent()
    {
        // Unlike the click handler's Utils, this one also receives the fragment itself.
        Utils u = new Utils(getActivity(),buttonData,this);

        // When this is false, the title and text from getTitle and getText set in onCreateView
        // stay on screen.
        if (u.shouldUseRegularBehaviour())
        {
            bottomText.setText(this.buttonData.getRegularText());
            bottomText.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));

            centerText.setText(this.buttonData.getRegularTitle());
            centerText.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        }
    }

    // return engagementData object at index 0 of BizInfo.BizProperty.getEngagementDataArray()
    private OneButtonConfigurationData buttonData()
    {
        return (BizInfo.BizProperty.getEngagementDataArray().size() > 0) ? BizInfo.BizProperty.getEngagementDataArray().get(0) : null;
    }
	
	@Override
	public void onPause()
	{
		super.onPause();
	}

    @Override
	public void onResume()
	{
		super.onResume();
		// Runs on every resume, including the first display right after onCreateView.
		hideNested();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
}
