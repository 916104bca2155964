/*
 * Shows the details of one coupon and lets the user claim it or add it to the cart. The coupon
 * comes from the "coupon_data" argument, or, when opened with "frompush" set to "1", it is fetched
 * on a worker thread and handed over through handler message 4. startCoupon fills the fragment's
 * own views and several host-activity views, then looks up the coupon's redeem code in the local
 * tbl_coupons table to choose between a claim button and a code/QR panel. Worker threads call
 * appApi and post numbered messages to mainHandler, which changes views and writes tbl_coupons on
 * the handler's thread. The worker threads and the handler share responseCoupons, redeemCode,
 * redeemDate and apiError, so a worker sets a field before posting the message that reads it.
 */
package com.jaltaTix;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTCouponObject;
import com.global.QRCodeHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

import user.userData;

import static com.biz.dataManagement.BizInfo.BizProperty;

/**
 * Uses mainLayout, activity, db, apiError, biz_id, md_parent and workingOnLocal from
 * extendBaseFragment. Every cast of getActivity() to extendLayouts means the host must be that
 * type.
 */
public class Coupons_Info_Fragment extends extendBaseFragment {
	/**
	 * cuponCodeNumber, cuponCodeLabel, qrCode, cuponCodeLayout and floatingButton are looked up in
	 * the host activity's view tree, not in this fragment's layout, so they outlive this
	 * fragment's view; onDetach hides or clears them.
	 */
	TextView cuponCodeNumber   ;
	RelativeLayout floatingButton ;
	RelativeLayout cuponCodeLayout;
	RelativeLayout main_transparent;
	TextView cuponCodeLabel ;
	ImageView qrCode ;
	TextView unclaimBtn ;
	int position;
	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that creates the fragment. Worker threads only send message codes; every view change happens
	 * in handleMessage.
	 */
	private final mainHandler handler = new mainHandler(this);
	/**
	 * The coupon on screen. It is set from the arguments or from the first fetched element, and
	 * startCoupon and btn_claim dereference it without null checks, so it must be set before
	 * either runs.
	 */
	PTCouponObject responseCoupons;
	/**
	 * Empty until startCoupon finds a stored row or btn_claim builds a code. drawQR encodes this
	 * value.
	 */
	String redeemCode ;
	/**
	 * Numeric timestamp text read from tbl_coupons or from the API. A non-empty value means the
	 * coupon is redeemed, and it is parsed with Long.valueOf, so non-numeric text would throw.
	 */
	String redeemDate ;
	ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<HashMap<String, Object>>();
	LinkedList<HashMap<String, String>> responseNews = new LinkedList<HashMap<String, String>>();
	/**
	 * Read and written by both the layout listener and the see-more click. true means the next
	 * click collapses the text; the first layout pass always sets it to false, even when the text
	 * has 4 lines or fewer and stays fully shown.
	 */
	boolean expandable = true;
	/**
	 * Filled only on the push path; the handler uses only element 0.
	 */
	ArrayList<PTCouponObject> responseCouponsArray = new ArrayList<PTCouponObject>();


	/**
	 * Inflates the layout, sets the shared base-class fields, then branches on the "frompush"
	 * argument. On the push path startCoupon runs later, from message 4. Otherwise it runs
	 * synchronously before the view is returned.
	 */
	@Override
	public View onCreateView(LayoutInflater myInflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(myInflater, container, savedInstanceState);

		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View view = myInflater.inflate(R.layout.frame_cupon_full, container, false);
		mainLayout = view;
		// Assumes the inflater's context is an Activity; any other context makes this cast throw.
		activity = (Activity) view.getContext();
		this.myInflater = myInflater;

		db = new dbUtils(activity);
		ordObject = new OrderObject(activity);

		// Local copy of the host's flag. onPause writes it back, so a claim made here is seen
		// after the fragment leaves.
		workingOnLocal= (((extendLayouts) getActivity()).workingOnLocal  );
		showNested(false);
		hideTopMenuButtons();
		// getString is called on arguments below without a null check, so this fragment needs an
		// arguments bundle.
		Bundle arguments = getArguments();

		// Runs before the branch below, which reads biz_id and md_parent from the base class.
		fillBundele();
		modID = "26";

		// Both checks are needed because a missing key returns null. Any value other than "1"
		// takes the else branch, which needs a "coupon_data" entry.
		if(arguments.getString("frompush") != null && arguments.getString("frompush").equals("1")){
			new Thread(new Runnable() {

				public void run() {

					try {


						// The list is assigned before message 4 is posted, so the handler sees the
						// finished result.
						responseCouponsArray = appApi.get_coupons(biz_id ,"-1","",md_parent, activity );
						handler.sendEmptyMessage(4);

					}

					catch (Exception e) {
						// Message 0 shows apiError and then leaves the screen through
						// globalGoBack.
						apiError = getResources().getString(R.string.comunication_error);
						handler.sendEmptyMessage(0);
					}
				}}).start();

		} else {

			
			// md_parent is taken from the passed coupon, so base-class code that reads it sees
			// this coupon's record id.
			responseCoupons =  (PTCouponObject) arguments.getSerializable("coupon_data");
			md_parent = responseCoupons.getRecordId();
			new Thread(new Runnable() {

	              public void run() {

	                      try {
	                    	  
	                    	  
	                    	 appApi.get_coupons(responseCoupons.getBizId() ,"-1","",responseCoupons.getRecordId(), activity );
	                              
	                              
	                      }

	                      catch (Exception e) {
	                      }
	                    	
	                      
	                      
	              }}).start();	
			
			


			// Runs on the main thread, so the views are filled before onCreateView returns.
			startCoupon	 ();

		}

		return view;
	}

	/**
	 * Needs responseCoupons set and must run on the main thread. It themes every view from
	 * BizProperty.themeObject, builds the time-left text, and picks the claimed or unclaimed
	 * layout from a tbl_coupons count. In the claimed case it may start a worker that ends in
	 * message 2 or 3.
	 */
	public void startCoupon	(){
		setWishListButton();


		// Price is compared as text, so any value other than the exact string "0" counts as paid
		// and shows the rightButtons row.
		if (!(responseCoupons.getPrice().equals("0"))) 
		{LinearLayout row =   (LinearLayout) activity.findViewById(R.id.rightButtons) ;
		if(row!= null)
		{row.setVisibility(View.VISIBLE);}}
		myImageLoader loader = new myImageLoader(activity);

		TextView cuponClaimed = (TextView) mainLayout.findViewById(R.id.cuponClaimed);
		TextView cuponHeader = (TextView) mainLayout.findViewById(R.id.cuponHeader);
		TextView cuponShortDescription = (TextView) mainLayout.findViewById(R.id.cuponShortDescription);

		TextView timeLeft = (TextView) mainLayout.findViewById(R.id.timeLeft);
		TextView timeLabel = (TextView) mainLayout.findViewById(R.id.timeLabel);

		TextView hours = (TextView) mainLayout.findViewById(R.id.hours);
		TextView hoursLabel = (TextView) mainLayout.findViewById(R.id.hoursLabel);

		TextView disclaimer = (TextView) mainLayout.findViewById(R.id.disclaimer);
		TextView disclaimerLabel = (TextView) mainLayout.findViewById(R.id.disclaimerLabel);

		TextView full_description = (TextView) mainLayout.findViewById(R.id.full_description);
		TextView full_descriptionLabel = (TextView) mainLayout.findViewById(R.id.full_descriptionLabel);

		TextView terms = (TextView) mainLayout.findViewById(R.id.terms);
		TextView termsLabel = (TextView) mainLayout.findViewById(R.id.termsLabel);

		cuponCodeNumber = (TextView) getActivity().findViewById(R.id.cuponCodeNumber );
		qrCode = (ImageView) getActivity().findViewById(R.id.qrCode);
		cuponCodeLabel = (TextView) getActivity().findViewById(R.id.cuponCodeLabel );

		ImageView cuponCut = (ImageView) mainLayout.findViewById(R.id.cuponCut);
		View seperetLine = mainLayout.findViewById(R.id.seperetLine);
		TextView btn_ok = (TextView) mainLayout.findViewById(R.id.btn_ok);
		// This local variable shadows the field of the same name, so the field unclaimBtn is never
		// assigned here.
		TextView unclaimBtn = (TextView) getActivity().findViewById(R.id.unclaimBtn);
		ImageView floatingButtonIcon = (ImageView) getActivity().findViewById(R.id.floatingButtonIcon);
		floatingButton = (RelativeLayout) getActivity().findViewById(R.id.floatingButton);
		main_transparent = (RelativeLayout) mainLayout.findViewById(R.id.main_transparent);
		final TextView btnSeeMore = (TextView) mainLayout.findViewById(R.id.btnSeeMore);



		// Hidden while this screen shows; onDetach makes it visible again.
		LinearLayout floatingSpace = (LinearLayout) getActivity().findViewById(R.id.floatingspace);
		if(floatingSpace!= null)
		{floatingSpace.setVisibility(View.GONE);}
		View header =  myInflater.inflate(R.layout.header_coupon, null, false);

		final ImageView imgProductBox = (ImageView) header.findViewById(R.id.imgProductBox);
		TextView cuponType = (TextView) header.findViewById(R.id.cuponType);
		View details = header.findViewById(R.id.gradientShade);


		if (details != null) 
		{

			// ARGB colours: the gradient runs from half-transparent black at the top to fully
			// transparent at the bottom, shading the header image.
			GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0x80000000, 0});

			gradientDrawable.setCornerRadius(0f);
			appHelpers.setBackgroundDrawableToObject(details, gradientDrawable);
		}


		setMainHeader(header,0);

		// An empty type hides the badge. Its text and colours are still set, so the view stays
		// ready if made visible.
		if(responseCoupons.getType().trim().equals("")) {cuponType.setVisibility(View.GONE);}
		cuponType.setText(String.format("%s",responseCoupons.getType().trim() )); 
		cuponType.setTextColor(Color.parseColor(appHelpers.headerColor(BizProperty.themeObject.getBiz_theme_color1()))) ;
		cuponType.setBackgroundColor(  Color.parseColor(BizProperty.themeObject.getBiz_theme_color3())) ;

		// Each regex "\\\\'" matches a backslash followed by a quote and keeps only the quote. For
		// example, the stored text It\'s displays as It's, and \"big\" displays as "big".
		cuponClaimed.setText(String.format("%s  %s ",responseCoupons.getNumberOfClaims().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\""),getResources().getString(R.string.menu_label_116) )); 
		cuponClaimed.setTextColor(  appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2())) ;

		cuponHeader.setText(String.format("%s", responseCoupons.getHeader().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\"" ))); 
		cuponHeader.setTextColor(  Color.parseColor(BizProperty.themeObject.getBiz_theme_color2())) ;

		cuponShortDescription.setText(String.format("%s", responseCoupons.getShortDescription().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\"" ) )); 
		cuponShortDescription.setTextColor(  Color.parseColor(BizProperty.themeObject.getBiz_theme_color2())) ;


		floatingButtonIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				btn_claim(view);
			}
		});

		setMainLabel(String.format("%s", responseCoupons.getHeader().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\"") ));

		timeLabel.setText(getResources().getString(R.string.menu_label_117));
		hoursLabel.setText(getResources().getString(R.string.menu_label_118));
		disclaimerLabel.setText(getResources().getString(R.string.menu_label_119));
		full_descriptionLabel.setText(getResources().getString(R.string.menu_label_120));
		termsLabel.setText(getResources().getString(R.string.menu_label_121));
		String endDate = responseCoupons.getDate().trim();

		// Returns the row count as text, and only "1" is treated as claimed below. A null redeem
		// code is looked up as "-1".
		String redeem_code = db.dbGetString(String.format("select count(redeem_code) from  tbl_coupons where redeem_code = '%s'",
				escapeSqlText(responseCoupons.getRedeem_code() != null ? responseCoupons.getRedeem_code() : "-1") ));

		// endateT starts at the current time, so if parsing fails diff is 0 and timeLeft keeps the
		// default label from menu_label_122.
		Calendar c =Calendar.getInstance(); 
		Calendar endCalendar = Calendar.getInstance();

		Date  endateT =c.getTime(); 
		// A date-only pattern, so the end time parses to local midnight at the start of that day.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());  
		try {
			endateT = sdf1.parse(endDate);
		} catch (ParseException e) {ThrowableExtension.printStackTrace(e);
		}

		// The claim icon is an SVG at themeUrl/templates/<theme name>/claim.svg, tinted with the
		// header colour and drawn at 50 by 50.
		loader.DisplaySVG(String.format("%s/templates/%s/claim.svg", appHelpers.getSession("themeUrl", activity), BizProperty.themeObject.getBiz_theme_name() )
				, "claim.svg", floatingButtonIcon, String.format("theme/%s" , BizProperty.themeObject.getBiz_theme_name()), appHelpers.headerColor(BizProperty.themeObject.getBiz_theme_color1()),50,50);



		endCalendar.setTime(endateT);							  
		String strDate = getResources().getString(R.string.menu_label_122);


		timeLeft.setTextColor(	Color.parseColor(BizProperty.themeObject.getBiz_theme_color2() ));

		// Long division truncates before Math.round sees the value, so diff is whole minutes. For
		// example, 119,999 ms gives 119 seconds, which gives 1 minute.
		long diff = Math.round(   (endCalendar.getTimeInMillis() - c.getTimeInMillis()) /1000 /60);

		// For an expired coupon (diff 0 or less), timeLeft keeps the default label and shows no
		// date.
		if(diff > 0){
			timeLeft.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2() ));

			String letters = ""; if(diff > 1){letters = "s";}
			// Units step down in turn. For example, 1500 minutes gives "1500 minutes"; 1500/60 =
			// 25 gives "25 hours"; 25/24 = 1 gives "1 day". The unit words are fixed English
			// literals.
			strDate = String.format("%s minute%s",diff,letters);     				                		
			if (diff >= 60){diff = Math.round(diff/60);
			                		
			                		letters = ""; if(diff > 1){letters = "s";}
			                		strDate = String.format("%s hour%s",diff,letters);
			if (diff >= 24){diff = Math.round(diff/24);
			                		
			                		letters = ""; if(diff > 1){letters = "s";}
			                		strDate = String.format("%s day%s",diff,letters);
			}
			}

			// userData.country "1" selects a month-first date. Any other value selects day-first.
			SimpleDateFormat sdf = new SimpleDateFormat(userData.country.equals("1")? "MM/dd/yyyy" : "dd/MM/yyyy", Locale.getDefault());
			
			strDate = String.format("%s (%s)",strDate, sdf.format(endateT));

		}

		redeemCode = "";
		cuponCodeLayout = (RelativeLayout) getActivity().findViewById(R.id.cuponCodeLayout );
		// Claimed path: the floating claim button is hidden and the host's code panel is shown.
		if (redeem_code.equals("1")){
			if(	workingOnLocal==1){cuponClaimed.setVisibility(View.GONE); }
			cuponCodeLayout.setVisibility(View.VISIBLE);
			floatingButton.setVisibility(View.GONE);
			// The bottom margin is in dp and becomes 300 when the host's layoutID is "1". The
			// unclaimed path uses 100, leaving room for the floating button instead of the code
			// panel.
			int margins = 220;

			if (((extendLayouts) getActivity()).layoutID.equals("1")){margins = 300;}


			FrameLayout.LayoutParams paramsTran = (FrameLayout.LayoutParams) main_transparent.getLayoutParams();
			paramsTran.bottomMargin  = appHelpers.convertDpToPx(margins);

			redeemCode = responseCoupons.getRedeem_code();
			// An empty result means no redeem date is stored yet, so the code and QR may still be
			// needed.
			redeemDate = db.dbGetString(String.format("select redeem_date from  tbl_coupons where redeem_code = '%s'",
					escapeSqlText(responseCoupons.getRedeem_code()) ));

			cuponCodeLabel.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
			cuponCodeNumber.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
			if (!redeemDate.equals("")){
				cuponCodeNumber.setText(appHelpers.getDateFromTimestamp(Long.valueOf(redeemDate)));
				cuponCodeLabel.setText(getResources().getString(R.string.menu_label_269)); 
				floatingButton.setVisibility(View.INVISIBLE);
				qrCode.setVisibility(View.GONE);
			}

			else{
				// Online, the server is asked for a redeem date on a worker thread. Offline, the
				// code and QR are shown straight from the local data.
				if (appHelpers.isOnline(activity) )
				{ new Thread(new Runnable() {

					public void run() {

						String apirRedeemdate = "";


						try {
							// An IOException leaves the result empty, so a failed request is
							// handled the same as "not redeemed" (message 3).
							apirRedeemdate = appApi.get_is_redeemed(redeemCode, activity) ;
						} catch (IOException e1) {
						}                             


						if (!apirRedeemdate.equals("")){

							// Stores the date locally, so the next time this coupon opens the date
							// is read from tbl_coupons without a network call.
							db.dbExecuteSQL(String.format("update tbl_coupons set redeem_date='%s' where redeem_code = '%s'",
									escapeSqlText(apirRedeemdate),escapeSqlText(responseCoupons.getRedeem_code())));

							// Set before message 2 is sent, because the handler parses this field.
							redeemDate = apirRedeemdate;


							handler.sendEmptyMessage(2);
						}
						else  {
							handler.sendEmptyMessage(3);

						}
					}}).start();   					


				}

				else  {
					cuponCodeNumber.setText(redeemCode);
					cuponCodeLabel.setText(getResources().getString(R.string.menu_label_123));
					drawQR();            
				}
			}
		}
		else{
			// Unclaimed path: the code panel is hidden and the floating claim button is shown.
			cuponCodeLayout.setVisibility(View.GONE);
			floatingButton.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams paramsTran = (FrameLayout.LayoutParams) main_transparent.getLayoutParams();
			paramsTran.bottomMargin  = appHelpers.convertDpToPx(100);
		}





		timeLeft.setText(String.format("%s",strDate)); 

		timeLabel.setTextColor(  appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2())) ;
		seperetLine.setBackgroundColor(  appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2())) ;
		// Hours, disclaimer and full description are tested with equals("") before trimming, so a
		// value of only spaces still shows its label.
		if(responseCoupons.getHours().equals("")) {hours.setVisibility(View.GONE);hoursLabel.setVisibility(View.GONE);}
		else {
			hours.setText(String.format("%s", responseCoupons.getHours().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\"" ))); 
			hours.setTextColor(  Color.parseColor(BizProperty.themeObject.getBiz_theme_color2())) ;
			hoursLabel.setTextColor(  appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2())) ;
		}

		if(responseCoupons.getDisclaimer().equals("")) {disclaimer.setVisibility(View.GONE);disclaimerLabel.setVisibility(View.GONE);}
		else {  
			disclaimer.setText(String.format("%s", responseCoupons.getDisclaimer().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\"" ))); 
			disclaimer.setTextColor(  Color.parseColor(BizProperty.themeObject.getBiz_theme_color2())) ;
			disclaimerLabel.setTextColor(  appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2())) ;
		}

		if(responseCoupons.getFulldescription().equals("")) {full_description.setVisibility(View.GONE);full_descriptionLabel.setVisibility(View.GONE);}
		else {
			full_description.setText(String.format("%s", responseCoupons.getFulldescription().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\"" ))); 
			full_description.setTextColor(  Color.parseColor(BizProperty.themeObject.getBiz_theme_color2())) ;
			full_descriptionLabel.setTextColor(  appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2())) ;

			String seeMoreText = getResources().getString(R.string.menu_label_325);
			btnSeeMore.setText(seeMoreText);
			btnSeeMore.setTextColor(  Color.parseColor(BizProperty.themeObject.getBiz_theme_color3())) ;


			final TextView finalFull_description = full_description;

			// getLineCount is only valid after layout, which is why the check runs in a
			// global-layout callback rather than directly after setText.
			full_description.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {

					if (expandable) {
						expandable = false;
						if (finalFull_description.getLineCount() > 4) {
							btnSeeMore.setVisibility(View.VISIBLE);

							// A zero duration applies the 4-line limit at once, without a visible
							// animation.
							ObjectAnimator.ofInt(finalFull_description, "maxLines", 4).setDuration(0).start();

						}
					}

					// Removed on the first call, so the collapse check runs only once per
					// startCoupon.
					finalFull_description.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			});

			btnSeeMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					if (!expandable) {
						expandable = true;

						// 999 acts as an unlimited line count. The 100 ms animation grows or
						// shrinks the text smoothly.
						ObjectAnimator.ofInt(finalFull_description, "maxLines", 999).setDuration(100).start();

						btnSeeMore.setText(getResources().getString(R.string.menu_label_380));


					} else {
						expandable = false;

						ObjectAnimator.ofInt(finalFull_description, "maxLines", 4).setDuration(100).start();

						btnSeeMore.setText(getResources().getString(R.string.menu_label_325));

					}
				}
			});


		}




		if(responseCoupons.getTermsLink().equals("")) {terms.setVisibility(View.GONE);termsLabel.setVisibility(View.GONE);}
		else {
			terms.setClickable(true);
			terms.setMovementMethod(LinkMovementMethod.getInstance());
			// Unescaped the same way as the other texts, and final so the click listener can
			// capture it.
			final String apiURL = responseCoupons.getTermsLink().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\"" );
			terms.setText(apiURL);         			  
			terms.setPaintFlags(terms.getPaintFlags() |     Paint.UNDERLINE_TEXT_FLAG);
			terms.setTextColor(  Color.parseColor(BizProperty.themeObject.getBiz_theme_color3())) ;
			termsLabel.setTextColor(  appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2())) ;

			terms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (apiURL != null) {


						String url = apiURL;
						if (!(url.startsWith("http://") || url.startsWith("https://"))) {
							url = String.format("http://%s", url);
						}
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(i);
					}

				}
			});
		}

		// The coupon image is loaded from talnonorUrl/bizImages/<image name>, cached under a
		// per-business folder and requested at 300 by 188.
		loader.DisplayImage(appHelpers.returnImageURL(String.format("%s/bizImages/%s",appHelpers.getSession("talnonorUrl", activity),responseCoupons.getCouponImageName().trim() )  
				, responseCoupons.getCouponImageName().trim()), activity, imgProductBox, String.format("bizImages/%s", BizProperty.bizGeneralInfoData.getBiz_id())  ,300 ,188,false); 

		btn_ok.setTextColor(  Color.parseColor(BizProperty.themeObject.getBiz_theme_color3())) ;				

		// Claimed coupons never show the claim button. The unclaim button shows only for free
		// ones.
		if (redeem_code.equals("1")) {floatingButton.setVisibility(View.GONE); 	if (responseCoupons.getPrice().equals("0"))
		{unclaimBtn.setVisibility(View.VISIBLE);}

		else {unclaimBtn.setVisibility(View.GONE); }}
		if (responseCoupons.getPrice().equals("0")) {
			btn_ok.setText(getResources().getString(R.string.menu_label_270));
		}
		else {  
			btn_ok.setText( String.format("%s %s", responseCoupons.getPrice(), BizProperty.get_ess_currency() ));
		}

		// btn_claim reads this tag as the coupon id, so btn_claim must not run before startCoupon.
		floatingButton.setTag(responseCoupons.getRecordId());



		((extendLayouts) getActivity()).closePB();

	}

	/**
	 * Offline, a message is shown and the method returns before any progress dialog opens. A free
	 * coupon is claimed through claim_coupon on a worker thread, ending in message 1 or 0. A paid
	 * coupon either opens a dialog when payments are off or is added to the cart.
	 */
	public void btn_claim(final View view){
		if (!appHelpers.isOnline(activity)) 
		{appHelpers.mess(activity, (ViewGroup)mainLayout.findViewById(R.id.custom_toast_layout_id),  getResources().getString(R.string.menu_label_230),"error" );return;}


		final String couponID = (floatingButton.getTag()).toString();
		((extendLayouts) getActivity()).pd = ProgressDialog.show(activity, "", getResources().getString(R.string.menu_label_26), true, false);




		// Seconds since the epoch. Only its last 8 digits are used for a new code.
		if (responseCoupons.getPrice().equals("0")) {	Long tsLong = System.currentTimeMillis()/1000;

		String ts = tsLong.toString();

		// An existing code is reused; otherwise the code is the record id followed by the last 8
		// digits of the timestamp. For example, id "57" and ts "1234567890" give "5734567890".
		if(responseCoupons.getRedeem_code() != null && !responseCoupons.getRedeem_code().equals("")){    redeemCode = responseCoupons.getRedeem_code();                } 
		else redeemCode = String.format("%s%s",responseCoupons.getRecordId(), ts.substring(ts.toString().length()-8)) ;	


		String item = responseCoupons.getHeader().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\"" );

		// Sent as one order line: quantity 1, price 0 and this coupon's item id and redeem code.
		final HashMap<String, String> spiFields = new HashMap<String, String>();
		spiFields.put("itmName", item);
		spiFields.put("quantity","1");
		spiFields.put("price","0");
		spiFields.put("item_id",String.valueOf(responseCoupons.getItem_id()));
		spiFields.put("redeemCode",redeemCode);




				new Thread(new Runnable() {


					public void run() {
						try {

							// Only the reply "ok" counts as success. Any other text is kept in
							// apiError and shown by message 0.
							apiError=appApi.claim_coupon(




									BizProperty.bizGeneralInfoData.getBiz_id() 
									,couponID
									,spiFields
									,"0"
									,BizProperty.get_ess_currency() 
									,redeemCode
									, activity
									);

						}

						catch (IOException e) { 
							// Only IOException is caught here, and it becomes the generic
							// communication error.
							apiError = getResources().getString(R.string.comunication_error); 
						}

						if (apiError.equals("ok")){handler.sendEmptyMessage(1);  }
						else handler.sendEmptyMessage(0); 
					}}).start();

		}	else


			if (!BizProperty.isAccept_payments()){

				((extendLayouts) getActivity()).closePB();
				// The progress dialog is closed before this dialog opens, and the method returns
				// without calling the API.
				appHelpers.installDialog(activity, false, getResources().getString(R.string.menu_label_330),getResources().getString(R.string.menu_label_9),"","askForMerchant"  );
				return;
			} else {

				// The coupon is added to the cart without a network call, so the progress dialog
				// closes right after.
				OrderObject.fillProductCoupon(responseCoupons);
				OrderObject.addToCart();                 
				((extendLayouts) getActivity()).closePB();
				animateCartIcon(view);
			}
	}  

	/**
	 * The handler is static and holds the fragment only through a WeakReference, so queued
	 * messages do not keep the fragment alive. Messages that arrive after it is collected are
	 * dropped.
	 */
	private static class mainHandler extends Handler {
		private final WeakReference<Coupons_Info_Fragment> myClassWeakReference;

		public mainHandler(Coupons_Info_Fragment myClassInstance) {
			myClassWeakReference = new WeakReference<Coupons_Info_Fragment>(myClassInstance);
		}

		// 0: error, 1: claim finished, 2: redeem date known, 3: show redeem code, 4: coupon loaded
		@Override
		public void handleMessage(Message msg) {  
			final Coupons_Info_Fragment myClass = myClassWeakReference.get();
			if (myClass != null) {

				if (msg.what==0){  appHelpers.mess(myClass.activity,(ViewGroup)myClass.mainLayout.findViewById(R.id.custom_toast_layout_id), myClass.apiError,"error" );   ((extendLayouts) myClass.getActivity()).closePB();
				((extendLayouts) myClass.getActivity()).globalGoBack(true); }
				// Claim result. The row count decides the action: with no stored row, the coupon
				// is inserted and a message is shown; with a stored row, it is deleted and the
				// screen closes after 2 s.
				if (msg.what==1){
					myClass.db = new dbUtils(myClass.activity) ;
					String sql;
					
					 String existingCoups = myClass.db.dbGetString(String.format("select count(redeem_code) from  tbl_coupons where redeem_code = '%s'", escapeSqlText(myClass.responseCoupons.getRedeem_code() != null ? myClass.responseCoupons.getRedeem_code() : "-1")  )) ;
					 if (existingCoups.equals("0")){
					
					// Shows the claim count plus this claim. parseInt throws if the stored count
					// is not numeric.
					int cl = Integer.parseInt( myClass.responseCoupons.getNumberOfClaims()) +1;
					
					// Each text value is first unescaped and then has its single quotes doubled
					// for the SQL literal. price, vat and item_id are inserted without quotes, as
					// numbers.
					sql = String.format            ("INSERT INTO tbl_coupons (cou_id,cou_biz_id,cou_type,cou_laimed,cou_header,cou_image,cou_description,cou_timeLeft,cou_hours," +
							           "cou_disclaimer,cou_fulldescription,cou_terms,cou_enddate,cou_bizIcon,cou_cat_name,cou_long,cou_lati,cou_call,cou_sms,cou_email,cou_bizShortName" +
										",price,vat,item_id,redeem_code " +
											 ") VALUES ( '%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s',%s,%s,%s,'%s')"  																							                                              
							        ,myClass.responseCoupons.getRecordId().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\"" ).replaceAll("'","''") 
									,myClass.responseCoupons.getBizId().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\"" ).replaceAll("'","''")
									,myClass.responseCoupons.getType().replaceAll("'","''")
									,cl
									,myClass.responseCoupons.getHeader().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\"" ).replaceAll("'","''")    
									,myClass.responseCoupons.getCouponImageName().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\"" ).replaceAll("'","''")  
									,myClass.responseCoupons.getShortDescription().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\"" ).replaceAll("'","''")
									,myClass.responseCoupons.getTimeLeft().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\"" ).replaceAll("'","''")		
									,myClass.responseCoupons.getHours().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\"" ).replaceAll("'","''")
									,myClass.responseCoupons.getDisclaimer().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\"" ).replaceAll("'","''")   
									,myClass.responseCoupons.getFulldescription().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\""  ).replaceAll("'","''")      
									,myClass.responseCoupons.getTermsLink().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\"" ).replaceAll("'","''")  
									,myClass.responseCoupons.getDate().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\"" ).replaceAll("'","''")    
									,myClass.responseCoupons.getIconImageName().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\"" ).replaceAll("'","''")
									,myClass.responseCoupons.getCategoryName().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\"" ).replaceAll("'","''")
									,myClass.responseCoupons.getLongi().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\"" ).replaceAll("'","''")
									,myClass.responseCoupons.getLati().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\"" ).replaceAll("'","''")
									,myClass.responseCoupons.getPhone().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\"" ).replaceAll("'","''")
									,myClass.responseCoupons.getSms().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\"" ).replaceAll("'","''")
									,myClass.responseCoupons.getEmail().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\""  ).replaceAll("'","''")
									,BizProperty.bizGeneralInfoData.getBiz_short_name().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\"" ).replaceAll("'","''")
									,myClass.responseCoupons.getPrice()
									,myClass.responseCoupons.getVat()
									,myClass.responseCoupons.getItem_id()
	                                 ,escapeSqlText(myClass.redeemCode)
									);
						appHelpers.mess(myClass.activity, (ViewGroup)myClass.mainLayout.findViewById(R.id.custom_toast_layout_id),  myClass.getResources().getString(R.string.menu_label_228),"error" , false);

						// This flag reaches the host through onPause.
						myClass.workingOnLocal = 1;  }
					 else {  sql = String.format("delete from tbl_coupons where redeem_code = '%s'",escapeSqlText(myClass.responseCoupons.getRedeem_code().trim()) );    
                              appHelpers.mess(myClass.activity, (ViewGroup)myClass.mainLayout.findViewById(R.id.custom_toast_layout_id),  myClass.getResources().getString(R.string.menu_label_198),"error"  );
                                              // The 2000 ms delay lets the message be read before
                                              // the activity result is set to 1 and the screen
                                              // goes back.
                                              myClass.handler.postDelayed(new Runnable() {
						public void run() {
							myClass.activity.setResult(1,null);
							((extendLayouts) myClass.getActivity()).globalGoBack(true); 


						} }, 2000 );
                              
					 }
					// Runs whichever statement, insert or delete, the branch above built.
					myClass.db.dbExecuteSQL(sql);

					myClass.qrCode.setVisibility(View.GONE);
					((extendLayouts) myClass.getActivity()).closePB();
				}
				// The getActivity() check skips the update when the fragment is no longer
				// attached, since the views are looked up through it.
				if (msg.what==2 && myClass.getActivity() != null){
					TextView cuponCodeNumber = (TextView) myClass.getActivity().findViewById(R.id.cuponCodeNumber );
					TextView cuponCodeLabel = (TextView) myClass.getActivity().findViewById(R.id.cuponCodeLabel );
					cuponCodeNumber.setText(appHelpers.getDateFromTimestamp(Long.valueOf(myClass.redeemDate)));
					cuponCodeLabel.setText(myClass.getResources().getString(R.string.menu_label_269));  
					myClass.qrCode.setVisibility(View.GONE);
				}

				if (msg.what==3 && myClass.getActivity() != null){
					TextView cuponCodeNumber = (TextView) myClass.getActivity().findViewById(R.id.cuponCodeNumber );
					TextView cuponCodeLabel = (TextView) myClass.getActivity().findViewById(R.id.cuponCodeLabel );
					cuponCodeNumber.setText(myClass.redeemCode);
					cuponCodeLabel.setText(myClass.getResources().getString(R.string.menu_label_123)); 
					myClass.drawQR();
				}

				// Push path: an empty result is reported as a communication error through message
				// 0; otherwise the first coupon fills the screen.
				if (msg.what==4){          

					if (myClass.responseCouponsArray.isEmpty()) {
						myClass.apiError = myClass.getResources().getString(R.string.comunication_error);
						myClass.handler.sendEmptyMessage(0);
					} else {
					myClass.responseCoupons = myClass.responseCouponsArray.get(0);
					myClass.startCoupon();
					}


				}


				super.handleMessage(msg); }
		}
	}



	/**
	 * Doubles single quotes for use inside a quoted SQL literal, and returns null unchanged.
	 * String.format then writes a null value as the text "null".
	 */
	private static String escapeSqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Encodes redeemCode with error-correction level M and no quiet-zone margin. It must run on
	 * the main thread after startCoupon has assigned qrCode.
	 */
	private void drawQR() {
		qrCode.setVisibility(View.VISIBLE);
		QRCodeHelper qrCodeHelper = new QRCodeHelper();
		qrCodeHelper.setErrorCorrectionLevel(ErrorCorrectionLevel.M);
		qrCodeHelper.setMargin(0);
		qrCodeHelper.setContent(redeemCode);
		Bitmap bitmap = qrCodeHelper.generate();
		qrCode.setImageBitmap(bitmap);
	}

	@Override
	public void onResume() {
		super.onResume();



	}

	/**
	 * Copies the local claim flag back to the host activity.
	 */
	@Override
	public void onPause() {
		super.onPause();
		((extendLayouts) getActivity()).workingOnLocal = workingOnLocal; 

	}



	/**
	 * Undoes startCoupon's changes to host views. cuponCodeLayout is null if startCoupon never
	 * ran, such as after a failed push fetch; in that case the text clearing is skipped.
	 */
	@Override
	public void onDetach() {

		super.onDetach();

		if (cuponCodeLayout != null) {
		cuponCodeLayout.setVisibility(View.GONE);
		cuponCodeNumber  .setText("")  ;
		cuponCodeLabel.setText("") ;
		}

		LinearLayout floatingSpace = (LinearLayout) getActivity().findViewById(R.id.floatingspace);
		if(floatingSpace!= null)
		{floatingSpace.setVisibility(View.VISIBLE);}


		showTopMenuButtons();
		getActivity().findViewById(R.id.floatingButton ).setVisibility(View.GONE) ;

	}   

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only result codes 2 and 4 refresh the cart icon and leave the screen; other results are
		// ignored.
		if ((resultCode == 2) || (resultCode == 4 )) 

		{
			((extendLayouts) getActivity()).updateCartIcon();

		((extendLayouts) getActivity()).globalGoBack(true); }
	}

}
