/*
 * Abstract base activity for the market screens. setContentView builds the shared chrome: the five
 * bottom labels in the market accent colour, a spinning loading overlay, and a slide-up menu panel
 * added to the root view. Tab, menu, search and reload actions all open Main with a "layout" key
 * and the serialized marketData, and skip the move when workingOnScreen already names the target.
 * The menu relies on a chain of animation callbacks, so isPanelShown, position and
 * menuClickPosition must stay in step across them. marketData must be set before setContentView
 * runs, because the labels, the header, the back button and the menu all read its accent colour.
 */
package com.market;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.MarketObject;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.appShortcuts;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import user.userData;

/**
 * Subclasses supply the layout, which must contain every view id looked up here, and they set
 * marketData and workingOnScreen.
 */
public abstract class MarketActivity extends FragmentActivity {
	/**
	 * Request code for the gallery chooser from btn_imgBox_Click; setAppImage reads the returned
	 * Intent's data for it.
	 */
	public final static int PICK_IMAGE = 3;
	/**
	 * Request code for which setAppImage takes the picture from imageUri, not from the returned
	 * Intent.
	 */
	public final static int PICK_Camera_IMAGE = 4;
	public final static int END_CREATE_APP = 5;
	public final static int SAVE_SETTINGS = 6;
	public final static int GET_MARKET_FEATURED = 7;
	public final static int CHECK_IP = 8;
	/**
	 * Message code for which mainHandler shows apiError as an error toast.
	 */
	public final static int SERVER_ERROR = 0;
	public ImageView globalCustomerImage = null;
	public Bitmap cutomersBitmap = null;
	/**
	 * True from the start of the open animation until closeMenu; a second menu tap while it is
	 * true closes the panel.
	 */
	private boolean   isPanelShown     = false;
	private ViewGroup hiddenPanel;
	private RelativeLayout mainLayout;
	private ArrayList<String> menuValues;
	private ArrayAdapter<String> adapter;
	private ListView MenulistView;

	/**
	 * Height of container_main, captured once after the first layout; it stays 0 until then, so
	 * opening the menu earlier gives the panel a bottom of 0.
	 */
	private int screenHeight     = 0;
	/**
	 * Index of the menu item being animated out; removeOneItem counts it down to 0.
	 */
	private int position         = -1;
	/**
	 * Layout key of the current screen, such as "feed" or "cupons"; navigation compares it with
	 * the target to avoid reopening the same screen.
	 */
	public String workingOnScreen = "";
	public boolean activitySwitchFlag = false;
	public String fromMenu = null;
	public String biz_id;
	public String biz_num_mod = "";
	public boolean pagerpouse = false;
	public BizInfo bi;
	public ProgressBar mainProgressBarLoading;
	public LinearLayout loadingOverLayout;
	public String apiError;

	public ProgressDialog pd;
	public Typeface talnonorFont;
	public Typeface talnonorFontBold;
	
	public MarketObject marketData;
	public myImageLoader imageLoader;
	public boolean selecThemeIsOpen = false;
	public Uri imageUri;
	public String themeID = "";	
	public String facebook_id = "";
	public String facebook_email = "";
	private boolean pagesLoaded = false;
	public String fbAcessToken = "";
	public boolean installing = false;
	/**
	 * One handler per activity. It holds only a weak reference back, so a pending message does not
	 * keep a finished activity in memory.
	 */
	private final mainHandler globalHandler = new mainHandler(this);
	/**
	 * Menu row chosen before closing, or -1 when the panel closes without a choice; menuClickDo
	 * does nothing for -1.
	 */
	private int menuClickPosition;
	
	/**
	 * Fonts are loaded before super.setContentView so the fields exist for offlineScreen. The
	 * label and panel lookups must come after it, because findViewById only works once the layout
	 * is inflated.
	 */
	public void setContentView(final int layoutResID) {
	
		// When the session value "isAppetize" is "1", the fullscreen flag is left as it is. The
		// value must not be null, or equals throws.
		String isFake =  appHelpers.getSession("isAppetize", this);
		if(!isFake.equals("1")) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		}
		
		talnonorFont = Typeface.createFromAsset(getAssets(), "fonts/avantgargotitctregular.ttf");
		talnonorFontBold = Typeface.createFromAsset(getAssets(), "fonts/avantgargotitctbold.ttf");
		super.setContentView(layoutResID);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/avantgargotitctregular.ttf");
		TextView tv = (TextView ) findViewById( R.id.textfeatured );
		tv.setText(getResources().getString(R.string.menu_label_124));
		tv.setTextColor(Color.parseColor(marketData.getAccentColor()));
		tv.setTypeface(tf);
		tv = (TextView ) findViewById( R.id.textfeed );
		tv.setText(getResources().getString(R.string.menu_label_125));
		tv.setTextColor(Color.parseColor(marketData.getAccentColor()));
		tv.setTypeface(tf);
		tv = (TextView ) findViewById( R.id.textnear_me );
		tv.setText(getResources().getString(R.string.menu_label_126));
		tv.setTextColor(Color.parseColor(marketData.getAccentColor()));
		tv.setTypeface(tf);
		tv = (TextView ) findViewById( R.id.textcoupons);
		tv.setText(getResources().getString(R.string.menu_label_127));
		tv.setTextColor(Color.parseColor(marketData.getAccentColor()));
		tv.setTypeface(tf);
		tv = (TextView ) findViewById( R.id.textmenu );
		tv.setText(getResources().getString(R.string.menu_label_128));
		tv.setTextColor(Color.parseColor(marketData.getAccentColor()));
		tv.setTypeface(tf);
		// Every screen starts with the loading overlay visible until hideLoading runs, usually
		// from mainHandler.
		showLoading();
		mainLayout = (RelativeLayout)findViewById(R.id.container_main);				
		// getHeight is 0 before the first layout pass, so the height is read in this callback. The
		// listener removes itself so the value is captured only once.
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            	screenHeight     = mainLayout.getHeight();
            	mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
		
		ViewGroup rootView = (ViewGroup) findViewById (R.id.root);		
		// Passing rootView gives the panel the right layout params, while attachToRoot false
		// defers the attach to the addView below.
		hiddenPanel = (ViewGroup) getLayoutInflater().inflate(R.layout.market_pack_menu, rootView, false);
		// The panel is hidden but still added to the tree; btn_menu_click shows it and positions
		// it.
		hiddenPanel.setVisibility(View.INVISIBLE);
		this.MenulistView = (ListView) hiddenPanel.findViewById(R.id.pack_menu_list);
		View v = hiddenPanel.findViewById(R.id.hidden_panel);
		v.setBackgroundColor(Color.WHITE);
		
		rootView.addView(hiddenPanel);
		
	}
	
	/**
	 * Uses the fields set by showLoading, so calling it first throws NullPointerException;
	 * mainHandler catches that case.
	 */
	public void hideLoading() {		
		mainProgressBarLoading.clearAnimation();				
		loadingOverLayout.setVisibility(View.GONE);
	}
	
	public void showLoading() {
		loadingOverLayout = (LinearLayout) findViewById(R.id.loadingOverLayout);
		mainProgressBarLoading = (ProgressBar) findViewById(R.id.mainProgressBarLoading);
		// Turns 0 to 1440 degrees about the centre in 4000 ms, which is one turn per second,
		// repeated without end until hideLoading clears it.
		Animation a = new RotateAnimation(0, 360*4 , Animation.RESTART, 0.5f,  Animation.RESTART,  0.5f);  
	    a.setDuration(4000);  
	    a.setRepeatMode(Animation.INFINITE);
	    a.setRepeatCount(Animation.INFINITE);
	    a.setFillEnabled(true);
	    a.setFillAfter(true);
	    mainProgressBarLoading.startAnimation(a);
	    loadingOverLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns an unattached view that the caller must add. It uses talnonorFont, so setContentView
	 * must have run first.
	 */
	public View offlineScreen() {
		LayoutInflater inflater = getLayoutInflater();
		View newLayoutView = inflater.inflate(R.layout.offline, null);
		TextView t = (TextView) newLayoutView.findViewById(R.id.offline_message);
		t.setText(getResources().getString(R.string.no_internet));		
		t.setTypeface(talnonorFont);
		
		t = (TextView) newLayoutView.findViewById(R.id.offline_reload);
		t.setText(getResources().getString(R.string.menu_label_129));		
		t.setTypeface(talnonorFont);
		return newLayoutView;
	}
	
	/**
	 * Reopens Main on the same layout key with the same market data, then finishes this activity
	 * so the failed screen is not left on the back stack.
	 */
	public void btn_reload_Click(View v) {
		Intent myIntent = new Intent(this, Main.class);
    	Bundle b = new Bundle();
    	b.putString("layout", this.workingOnScreen);
    	b.putSerializable("market_data", marketData);
    	myIntent.putExtras(b);
    	startActivity(myIntent); 
    	finish();
		
	}	
	
	/**
	 * Tapping the background hides the soft keyboard for the tapped view's window.
	 */
	public void screen_Click(View v) {
		Object imm = getSystemService(Context.INPUT_METHOD_SERVICE);
		 
		appHelpers.closeKeyboard(imm, v.getWindowToken());		
		
	}
	
	/**
	 * The flag is set even when the press is ignored; while installing is true, back does nothing.
	 */
	public void onBackPressed() {
		this.activitySwitchFlag = true;
		if(installing == false) {
			super.onBackPressed();
		}
	}
	
	/**
	 * Grows the width from 0 to the measured wrap-content width. On the last frame the width
	 * becomes WRAP_CONTENT, so later content changes still resize the view.
	 */
	public static void expandWidth(final View v) {
	    v.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    final int targetWidth = v.getMeasuredWidth();
	    
	    v.getLayoutParams().width = 0;
	    v.setVisibility(View.VISIBLE);
	    Animation a = new Animation(){
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	        	v.getLayoutParams().width = interpolatedTime == 1
	                    ? LayoutParams.WRAP_CONTENT
	                    : (int)(targetWidth * interpolatedTime);
	            v.requestLayout();
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	        
	    };

	    // 1dp/ms
	    a.setDuration((int)(targetWidth / userData.screenDensity));	   
	    v.startAnimation(a);
	}
	
	
	/**
	 * Shrinks the view from its last measured height to 0, then sets it GONE on the final frame.
	 * For 240 px at density 1.5 the duration is 160 ms, and at the halfway point the height is 120
	 * px.
	 */
	public static void collapseHeight(final View v) {
	    final int initialHeight = v.getMeasuredHeight();

	    Animation a = new Animation(){
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            if(interpolatedTime == 1){
	                v.setVisibility(View.GONE);
	            }else{
	                v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
	                v.requestLayout();
	            }
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };
	    // 1dp/ms
	    a.setDuration((int)(initialHeight / userData.screenDensity));
	    v.startAnimation(a);
	}
	
	/**
	 * Same as collapseHeight but on the width: the width drops linearly from its measured value,
	 * and the view is GONE on the last frame.
	 */
	public static void collapseWidth(final View v) {
	    final int initialWidth = v.getMeasuredWidth();

	    Animation a = new Animation(){
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            if(interpolatedTime == 1){
	                v.setVisibility(View.GONE);
	            }else{
	                v.getLayoutParams().width = initialWidth - (int)(initialWidth * interpolatedTime);
	                v.requestLayout();
	            }
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };
	    // 1dp/ms
	    a.setDuration((int)(initialWidth / userData.screenDensity));
	    v.startAnimation(a);
	}
	
	/**
	 * Resets the shared business state (first name set to "category.Category", empty biz_id,
	 * fromShortcut "0") before opening the module preview. It passes this activity's biz_id but
	 * the caller's module number, and uses request code 101.
	 */
	public void btn_preview_Click(String modID, String biznummod, String modName, String viewType, String layout) {
		
		BizInfo.BizProperty.set_biz_first_name("category.Category");
		
		try {
			BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("");
			appHelpers.setSession("fromShortcut", "0", this);
			
			Bundle b = new Bundle();
			b.putString("biz_id", biz_id);
			b.putString("biz_num_mod", biznummod);
			b.putString("modID", modID);
			b.putString("biz_mod_mod_name", modName);
			b.putString("ms_level_no", "1");
			b.putString("md_parent", "0");
			b.putString("ms_view_type", viewType);
			b.putString("fromMenu", "0");
			// The target activity class is built from the layout code, for example "5" gives
			// com.jaltaTix.Layout5. An unknown code throws ClassNotFoundException, which is only
			// logged, and no screen opens.
			String className = String.format("com.jaltaTix.Layout%s", layout);
			Intent myIntent = new Intent(this, Class.forName(className));
			myIntent.putExtras(b);
			this.startActivityForResult(myIntent, 101);
			// Set only after startActivityForResult returns, so a failed class lookup leaves the
			// flag unchanged.
			activitySwitchFlag = true;
		}
		catch(Exception ex) {			
			Log.w("error", ex.getMessage());
		}
	    	
	}	
	
	/**
	 * Replaces this screen with the featured screen, finishing this one; nothing happens when
	 * already on it.
	 */
	public void btn_featured_Click(View v) {
		if (!workingOnScreen.equals("featured"))
		{
			Intent myIntent = new Intent(this, Main.class);
			Bundle b = new Bundle();
			b.putString("layout", "featured");
			b.putSerializable("market_data", marketData);
			myIntent.putExtras(b);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			myIntent.setAction(Intent.ACTION_MAIN);
			
			startActivity(myIntent);
			finish();
		}
	}
	
	/**
	 * The key "cupons" is used both for the check and for the extra, so Main must use the same
	 * spelling for the check to work.
	 */
	public void btn_coupons_Click(View v) {
		if (!workingOnScreen.equals("cupons")) { 
			Intent myIntent = new Intent(this, Main.class);
			Bundle b = new Bundle();
			b.putString("layout", "cupons");
			b.putSerializable("market_data", marketData);
			myIntent.putExtras(b);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			myIntent.setAction(Intent.ACTION_MAIN);
			
			startActivity(myIntent);
			finish();
		}
	}
	
	public void btn_near_me_Click(View v) {
		if (!workingOnScreen.equals("nearme"))
		{
			Intent myIntent = new Intent(this, Main.class);
			Bundle b = new Bundle();
			b.putString("layout", "nearme");
			b.putSerializable("market_data", marketData);
			myIntent.putExtras(b);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			myIntent.setAction(Intent.ACTION_MAIN);			
			
			startActivity(myIntent);
			finish();
		}
	}
	
	public void btn_feed_Click(View v) {
		if (!workingOnScreen.equals("feed"))
		{
			Intent myIntent = new Intent(this, Main.class);
			Bundle b = new Bundle();
			b.putString("layout", "feed");
			b.putSerializable("market_data", marketData);
			myIntent.putExtras(b);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			myIntent.setAction(Intent.ACTION_MAIN);
			
			startActivity(myIntent);
			finish();
		}
	}

	/**
	 * The first tap lays the panel out from y=150 to screenHeight and slides it up. The rows are
	 * filled only when that animation ends, so the list stays empty while the panel moves.
	 * pagerpouse stays true until the close sequence finishes.
	 */
	public void btn_menu_click(View v){
		this.pagerpouse = true;
		menuClickPosition = -1;
		if(!isPanelShown){
			hiddenPanel.layout(mainLayout.getLeft(), 150,
					           mainLayout.getRight(), screenHeight);
			hiddenPanel.setVisibility(View.VISIBLE);
			ImageView closeBtn3 = (ImageView)hiddenPanel.findViewById(R.id.closeMenu); 
			appHelpers.changePngColor(closeBtn3, Color.parseColor(marketData.getAccentColor()));

		    Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
		    animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation) {
				    // The rows are rebuilt on every open because the close sequence removes them
				    // one at a time from this list.
				    menuValues = new ArrayList<String>()
				    {
						private static final long serialVersionUID = -1773393753338094625L;

						{
							add(getResources().getString(R.string.menu_label_141));
							add(getResources().getString(R.string.menu_label_142));
							add(getResources().getString(R.string.menu_label_5));
				    }};
				    adapter = new ArrayAdapter<String>(MarketActivity.this,
					        R.layout.pack_menu_item, android.R.id.text1,
					        menuValues);

					    // Assign adapter to ListView
					    SwingBottomInAnimationAdapter animAdapter = new SwingBottomInAnimationAdapter(adapter);
					    							    
					    // The adapter needs the list view before any item animation can run; each
					    // row then swings in over 80 ms.
					    animAdapter.setAbsListView(MenulistView);
					    if (animAdapter.getViewAnimator() != null) {
					    animAdapter.getViewAnimator().setAnimationDurationMillis(80);
					    }
					    MenulistView.setAdapter(animAdapter);
					    MenulistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					        @Override
					        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
					        	// The choice is only recorded here. menuClickDo acts on it after
					        	// the panel has fully closed.
					        	MarketActivity.this.menuClickPosition = position;
					        	MarketActivity.this.closeMenu();
					        }
					    });
					   

				}
		    	
		    });
			hiddenPanel.startAnimation(animation);
			
			isPanelShown = true;
        }
			else {
				this.closeMenu();
			}
		}

	/**
	 * Row 0 opens categories unless already on category, subcategory or bizlist; row 1 opens
	 * favorites; row 2 opens settings with request code 1. Unlike the tabs, this activity is not
	 * finished.
	 */
	private void menuClickDo(){
		switch (menuClickPosition) {
		case 0: 
			if (!workingOnScreen.equals("category") && !workingOnScreen.equals("subcategory") && !workingOnScreen.equals("bizlist")) {
				Intent myIntent = new Intent(this, Main.class);
		    	Bundle b = new Bundle();
		    	b.putString("layout", "category");
		    	b.putSerializable("market_data", marketData);
		    	myIntent.putExtras(b);
				startActivity(myIntent); 
			}
			break;
		case 1: 
			if (!workingOnScreen.equals("favorites")) {
				Intent myIntent = new Intent(this, Main.class);
		    	Bundle b = new Bundle();
		    	b.putString("layout", "favorites");
		    	b.putSerializable("market_data", marketData);
		    	myIntent.putExtras(b);
				startActivity(myIntent);
			}
			break;
		case 2: 
			if (!workingOnScreen.equals("settings")) {
				Intent myIntent = new Intent(this, Main.class);
 		    	Bundle b = new Bundle();
 		    	b.putString("layout", "settings");
 		    	b.putSerializable("market_data", marketData);
 		    	myIntent.putExtras(b);
 				startActivityForResult(myIntent,1);
			}
			break;
		}
	}
	
	/**
	 * Starts the close at the last row, for example index 2 of three rows. If the list has no
	 * adapter yet, because it was tapped again before the open animation ended, the exception is
	 * caught and the panel stays marked as shown.
	 */
	private void closeMenu(){
		isPanelShown = false;
        try {
        	position = this.MenulistView.getAdapter().getCount() - 1;
        	removeOneItem();
        }
        catch(Exception ex) {
        	isPanelShown = true;
        }
	}
	
	// Animates the menu items out from the last one up, then slides the panel down
	private void removeOneItem(){
		// set the Animation type
	    Animation animation = AnimationUtils.loadAnimation(this, R.anim.menu_down);
		    
	    // A row with a child view is animated out; any other index is dropped from the data at
	    // once and the method recurses on the next lower index.
	    if(position < this.MenulistView.getChildCount()){
	    	View v = this.MenulistView.getChildAt(position);
	    	v.startAnimation(animation);
		    animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation) {
					// Removing the row only after its animation ends makes the rows disappear one
					// by one. With three rows the order is index 2, then 1, then 0.
					menuValues.remove(position);
					adapter.notifyDataSetChanged();
					// Only after row 0 is gone does the panel slide down; the return stops the
					// recursion there.
					if (position == 0) {
						Animation downAnimation = AnimationUtils.loadAnimation(MarketActivity.this, R.anim.bottom_down);
						downAnimation.setAnimationListener(new Animation.AnimationListener() {
							public void onAnimationStart(Animation animation) {}
							public void onAnimationRepeat(Animation animation) {}
							public void onAnimationEnd(Animation animation) {
								MarketActivity.this.isPanelShown = false;
								// Moves the panel's bounds below the bottom of the main layout, so
								// the next open starts from a clean position.
								MarketActivity.this.hiddenPanel.layout(MarketActivity.this.mainLayout.getLeft(), MarketActivity.this.mainLayout.getBottom(),
										   MarketActivity.this.mainLayout.getRight(), MarketActivity.this.screenHeight);
								MarketActivity.this.hiddenPanel.setVisibility(View.INVISIBLE);
								MarketActivity.this.pagerpouse = false;
								// Runs last, so navigation starts only once the panel is hidden
								// and its state is reset.
								MarketActivity.this.menuClickDo();
								return;
							}
						});
						hiddenPanel.startAnimation(downAnimation);
						return;
					}
					position--;
					removeOneItem();

				}
				
		    	
		    });
	    }
	    else{
	        menuValues.remove(position);
	        adapter.notifyDataSetChanged();
	        position--;
	        removeOneItem();
	    }
	}
	
	/**
	 * Hides the top logo area.
	 */
	public void hideUpMenu() {
		((FrameLayout) findViewById(R.id.img_logo)).setVisibility(View.GONE);
	}
	
	/**
	 * Hides the bottom tab bar.
	 */
	public void hideButtomMenu() {
		((LinearLayout) findViewById(R.id.menuLayout)).setVisibility(View.GONE);
	}
	
	/**
	 * Hides both the top logo area and the bottom tab bar.
	 */
	public void hideTopButtomMenues() {
		((FrameLayout) findViewById(R.id.img_logo)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.menuLayout)).setVisibility(View.GONE);
	}
	
	/**
	 * Shows the back button, tinted with the market accent colour.
	 */
	public void showBackButton() {
		ImageView btnBack = (ImageView) findViewById(R.id.imgButtonBack);
		btnBack.setImageResource(R.drawable.back_orange);
		appHelpers.changePngColor(btnBack, Color.parseColor(marketData.getAccentColor()));
		btnBack.setVisibility(View.VISIBLE);
	}
	
	public void hideSearch() {
		ImageView btnSearch = (ImageView) findViewById(R.id.searchButton);		
		btnSearch.setVisibility(View.GONE);
	}
	
	public void btn_back_click(View v) {
		finish();
	}
	
	/**
	 * Opens the search bar and requests the keyboard. Each tap replaces the editor listener, so
	 * only one search is launched per IME search action.
	 */
	public void btn_search_click(View v) {
		final LinearLayout searchLayout = (LinearLayout) findViewById(R.id.searchLayout);		
		searchLayout.setVisibility(View.VISIBLE);
		final EditText searchString = (EditText) findViewById(R.id.searchString);
		searchString.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.showSoftInput(searchString, InputMethodManager.SHOW_IMPLICIT);
		
		searchString.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	            	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);        
					imm.hideSoftInputFromWindow(searchString.getWindowToken(), 0);
	               
					Intent myIntent = new Intent(MarketActivity.this, Main.class);
			    	Bundle b = new Bundle();
	            	// The query is read before the field is cleared below, so the new screen
	            	// receives the typed text.
	            	b.putString("search_string", searchString.getText().toString());
		            b.putString("layout", "searchlist");
		            b.putSerializable("market_data", marketData);
		            myIntent.putExtras(b);
					startActivityForResult(myIntent,1);
	               
	                 
	               searchString.setText("");
	               searchLayout.setVisibility(View.GONE);
	               // When the search is started from a search list, this one finishes so search
	               // lists do not pile up on the back stack.
	               if (workingOnScreen.equals("searchlist")) {
	            	   MarketActivity.this.finish();
	               }
	               
	               
	               return true;	              
	            }
	            // Returning false for other actions lets the default editor handling run.
	            return false;
	        }
	    });		
	}
	/**
	 * Hides the keyboard, clears the query and hides the search bar.
	 */
	public void btn_cancel_click(View v) {
		final EditText searchText = (EditText) findViewById(R.id.searchString);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);        
		imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        searchText.setText("");
        LinearLayout searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
        searchLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Clears the typed text but keeps the bar and keyboard open.
	 */
	public void btn_cancel_typing_click(View v) {
		EditText searchText = (EditText) findViewById(R.id.searchString);        
        searchText.setText("");		
	}
	
	/**
	 * Sets the page title text and tints it with the accent colour.
	 */
	public void setHeader(String pageName) {
		TextView mainHeadr = (TextView) findViewById(R.id.textAboutUsHeader);
		mainHeadr.setText(pageName);
		mainHeadr.setTextColor(Color.parseColor(marketData.getAccentColor()));
	}

	/**
	 * Scroller whose every scroll lasts 750 ms, whatever duration the caller asks for.
	 */
	public class FixedSpeedScroller extends Scroller {
	    
		private int mDuration = 750;

	    public FixedSpeedScroller(Context context) {
	        super(context);
	    }

	    public FixedSpeedScroller(Context context, Interpolator interpolator) {
	        super(context, interpolator);
	    }

	    public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
	        super(context, interpolator, flywheel);
	    }


		@Override
		public void startScroll(int startX, int startY, int dx, int dy,int duration) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}
	}	

	/**
	 * Zoom state read by closeAnim: the thumbnail and full-size bounds, the start scale factors
	 * and the running animation. It must be filled before closeAnim runs.
	 */
	private ImageView expandedImageView;
    private Rect startBounds;
    private Rect finalBounds;
    private Animation mCurrentAnimator;
    private int mShortAnimationDuration;
    private float startScaleFinalX;
    private float startScaleFinalY;
    private ViewFlipper vf;

    // Shrinks the expanded image back onto its thumbnail
    private void closeAnim(final View thumbView) {
    	// Cancelling first keeps an earlier zoom from finishing on top of this one.
    	if (mCurrentAnimator != null) {
    		mCurrentAnimator.cancel();
    	}
    	vf.showPrevious();
    	AnimationSet set = new AnimationSet(true);
    	// Moves from the full-size left edge to the thumbnail's left edge, and down by the
    	// difference between the two top edges, while scaling back to 1.
    	set.addAnimation(new TranslateAnimation(finalBounds.left, startBounds.left, 0, startBounds.top - finalBounds.top));
    	set.addAnimation(new ScaleAnimation(startScaleFinalX, 1f, startScaleFinalY, 1f));
    	set.setDuration(mShortAnimationDuration);
    	set.setInterpolator(new DecelerateInterpolator());
    	expandedImageView.startAnimation(set);
    	set.setAnimationListener(new Animation.AnimationListener() {
    		public void onAnimationStart(Animation animation) {}
    		public void onAnimationRepeat(Animation animation) {}
    		// Restores the thumbnail's opacity and hides the zoomed copy only when the animation
    		// ends, then clears the running reference and the open flag.
    		public void onAnimationEnd(Animation animation) {
    			thumbView.setAlpha(1f);
    			expandedImageView.setVisibility(View.GONE);
    			mCurrentAnimator = null;
    			selecThemeIsOpen = false;
    		}
    	});
    	// Stored so that a later call can cancel this animation.
    	mCurrentAnimator = set;
    }
    
    /**
     * Handles completion messages from background work on the main thread. Each message hides the
     * loading overlay and any shown ProgressDialog, then acts on msg.what.
     */
    private static class mainHandler extends Handler 
	{

		private final WeakReference<MarketActivity> myClassWeakReference;
		

		public mainHandler(MarketActivity marketActivity) 
		{
			myClassWeakReference = new WeakReference<MarketActivity>( marketActivity );
		}	

		
		@Override
		public void handleMessage( Message msg ) 
		{
			// Returns null once the activity has been collected; the message is then ignored.
			final MarketActivity myClass = myClassWeakReference.get();
			if ( myClass != null ) 
			{
				
				// The loading views may not exist on every screen, so a failure here is only
				// logged and the dialog and message handling still run.
				try {
					myClass.hideLoading();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (myClass.pd != null && myClass.pd.isShowing())
					myClass.pd.dismiss();
			
	        	if (msg.what == SERVER_ERROR) {
	        		appHelpers.mess(myClass,(ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id),myClass.apiError, "error");
	        	}
				
				// Code 3 saves a shortcut from the shared business info, shows a confirmation,
				// hides the install button and relabels the preview button. The current layout
				// must contain bizinfoInstall and bizinfoPreview.
				if (msg.what == 3) {
					appShortcuts s = new appShortcuts(myClass);
					s.saveShortcut(BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name(), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
					 
					appHelpers.mess(myClass,(ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id),myClass.getResources().getString(R.string.menu_label_44), "ok", 0, true);
					 
					TextView instalButton = (TextView) myClass.findViewById(R.id.bizinfoInstall);
					instalButton.setVisibility(View.GONE);
					TextView bizinfoPreview = (TextView) myClass.findViewById(R.id.bizinfoPreview);
					bizinfoPreview.setText(myClass.getResources().getString(R.string.menu_label_137));
				}
				
				super.handleMessage(msg);
			}
		}
		
	}
	
	/**
	 * Remembers which ImageView was tapped so setAppImage can show the chosen picture in it.
	 */
	public void btn_imgBox_Click(View view) {		
		globalCustomerImage = (ImageView) view;		
		
		activitySwitchFlag = true;
		Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), PICK_IMAGE);
	}
	
	/**
	 * Resolves the result of a gallery or camera request to a file path and shows it in
	 * globalCustomerImage. Any other request code, or a failed result, leaves uri null and nothing
	 * is drawn.
	 */
	public void setAppImage(int requestCode, int resultCode, Intent imageReturnedIntent) {
		Uri uri = null;
		switch(requestCode) { 
		case PICK_IMAGE:
			if(resultCode == RESULT_OK){
	             uri = imageReturnedIntent.getData();
			}
			break;
		case PICK_Camera_IMAGE:
			if(resultCode == RESULT_OK){
	             uri = this.imageUri;
			}
			else if (resultCode == RESULT_CANCELED) {
	            Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();
	        } else {
	            Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();
	        }
			break;
		}		
				
        if (uri != null)
        {
            try {
				String imagePath = uri.getPath();
				// The path from appHelpers.getPath is tried first; uri.getPath is the fallback.
				// For example, if getPath returns null, the raw path part of the URI is used.
				String path = appHelpers.getPath(uri,this);
				if (path == null) {				
					if (imagePath != null) {
						path = imagePath;
					}
					else {
						path = null;
						Log.e("Bitmap","Unknown path");
					}					
				}
				if (path != null) {
					imageLoader = new myImageLoader(this);
					// The tag records which file the view now shows.
					globalCustomerImage.setTag(path);
					imageLoader.DisplayImageOfline(path, globalCustomerImage, false, true, 152, 152, 20);
					
				}
			} catch (Exception e) {
				Log.e(e.getClass().getName(), e.getMessage(), e);
			}
          
        }  	
	}
	
	/**
	 * Only forwards to the superclass; subclasses that pick images must call setAppImage from
	 * their own override.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent imageReturnedIntent) {		
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
	}
}
