/*
 * Shows one loyalty card in full: a header strip with the card's offer, a grid of numbered stamps,
 * optional validity dates, disclaimer and description, and a redeem code with its QR image. The
 * card comes either serialized in the fragment arguments or, when opened from a push, from a
 * get_loyalty request whose reply reaches getJSON as case 1. Both paths end in startCard, which
 * fills the views and defers the stamp grid to a pre-draw listener so the container's width is
 * known. A points-shop card that is not yet redeemed gets an unclaim action, which sends request
 * 606. The reply to that request updates the stored points balance and leaves the screen.
 */
package com.jaltaTix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTLoyaltyObject;
import com.global.QRCodeHelper;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

/**
 * Receives replies to its own API requests through getJSON. Requests use id 1 to load the card and
 * 606 to unclaim a points-shop benefit.
 */
public class Loyalty_Info_Fragment extends extendBaseFragment implements apiClass.OnJsonComplete{
    /**
     * The card being shown. It is set before startCard runs, from the arguments or from the case 1
     * reply, and startCard dereferences it without a null check.
     */
    PTLoyaltyObject responseLoyalty;
    ArrayList<HashMap<String,Object>> responseLevel = new ArrayList<HashMap<String,Object>>();
    LinkedList<HashMap<String,String>> responseNews = new LinkedList<HashMap<String,String>>();
     int position;
     /**
      * Created in startCard and shared by the header image and every SVG drawn for the card and
      * its stamps.
      */
     myImageLoader imageLoader;
     /**
      * Width of stampsWrapper, read inside the pre-draw listener, where layout has already given
      * it a real value.
      */
     int containerWidth;
     View stamp;
     LinearLayout stampsWrapper;
     ViewGroup localContainer;
     /**
      * Running width of the stamp row being filled. It is kept as a field so the pre-draw listener
      * can update it across loop passes, and it starts at 0 because the listener runs only once.
      */
     int widthSoFar = 0;
     TextView unclaimBtn;
     /**
      * redeemCode holds the text that drawQR encodes. It is set only for an unredeemed card that
      * has a code.
      */
     String redeemCode,redeemDate;
     ImageView qrCode;
     RelativeLayout main_transparent;

    /**
     * Arguments must be set. With "frompush" equal to "1" the card is fetched from the server,
     * using md_parent as the card id; otherwise a serialized card under "card_data" is shown at
     * once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater,container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.frame_loyalty_full, container, false);

        mainLayout = rootView;
        this.activity = (Activity)mainLayout.getContext();
        this.myInflater = inflater;
        this.db = new dbUtils(activity);
        ordObject = new OrderObject(activity);
        this.localContainer = container;
        // Hides the top menu buttons while the card is shown; onDetach shows them again.
        showNested(false);
        hideTopMenuButtons();

        Bundle bundle = this.getArguments();

        if(bundle.getString("frompush") != null && bundle.getString("frompush").equals("1")){
           fillBundele();

            if(getActivity() != null){
                if(appHelpers.isOnline(getContext())){

                    // A new non-cancelable, indeterminate progress dialog is opened only when the
                    // activity already has a dialog object and it is hidden. startCard or getJSON
                    // closes it through closePB.
                    if(((extendLayouts)getActivity()).pd != null){
                        if(!((extendLayouts)getActivity()).pd.isShowing()){
                            ((extendLayouts)getActivity()).pd = ProgressDialog.show(getActivity(), "",getResources().getString(R.string.menu_label_26), true,false);
                        }

                    }


                    // Request 1 passes the request URL and the business id. The reply arrives in
                    // getJSON, which builds the card and calls startCard.
                    new apiClass(1,this, getContext()).execute(
                            new String[]{
                                    String.format("%s/api/get_loyalty.php?bizid=%s&cardId=%s",
                                            appHelpers.getSession("talnonorUrl",getContext()),
                                            BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
                                            md_parent
                                    ),
                                    BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()
                            });
                } else {
                    // Offline, the user only sees a toast. No request is sent, and startCard is
                    // not called on this path.
                    appHelpers.mess(getActivity(), (ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.no_internet),"error");
                }
            }
        } else {
            responseLoyalty = (PTLoyaltyObject)bundle.getSerializable("card_data");
            startCard();
        }

        return rootView;
    }


    /**
     * Binds the card's data to the inflated layout and the loyalty header. It needs
     * responseLoyalty, activity, myInflater and mainLayout to be set already. The stamps are not
     * built here: they are added by a pre-draw listener registered near the end.
     */
    public void startCard(){
        imageLoader = new myImageLoader(activity);
        TextView cardHeader = (TextView)mainLayout.findViewById(R.id.cardHeader);
        stampsWrapper = (LinearLayout)mainLayout.findViewById(R.id.stampsWrapper);
        View seperetLine = mainLayout.findViewById(R.id.seperetLine);
        TextView full_descriptionLabel = (TextView)mainLayout.findViewById(R.id.full_descriptionLabel);
        TextView full_description = (TextView)mainLayout.findViewById(R.id.full_description);
        TextView hoursLabel = (TextView)mainLayout.findViewById(R.id.hoursLabel);
        TextView hours = (TextView)mainLayout.findViewById(R.id.hours);
        TextView disclaimer = (TextView)mainLayout.findViewById(R.id.disclaimer);
        TextView disclaimerLabel = (TextView)mainLayout.findViewById(R.id.disclaimerLabel);
        qrCode = (ImageView) mainLayout.findViewById(R.id.qrCode);
        TextView loyaltyCodeLabel = (TextView)mainLayout.findViewById(R.id.loyaltyCodeLabel);
        TextView loyaltyCodeNumber = (TextView)mainLayout.findViewById(R.id.loyaltyCodeNumber);
        TextView loyaltyUnclaim = (TextView)mainLayout.findViewById(R.id.loyaltyUnclaim);
        RelativeLayout loyaltyWrapper = (RelativeLayout) mainLayout.findViewById(R.id.loyaltyWrapper);

        // An empty customer code leaves the redeem block as the layout defines it. A non-empty
        // code shows it, either as a code with a QR image (redeemed "0") or as a label alone for
        // any other value.
        if(!responseLoyalty.getCustomer_card_code().equals("")){
            loyaltyWrapper.setVisibility(View.VISIBLE);
            LinearLayout loyaltyCut = (LinearLayout)mainLayout.findViewById(R.id.loyaltyCut);
            GradientDrawable drawable = (GradientDrawable) loyaltyCut.getBackground();
            // The cast needs the loyaltyCut background to be a GradientDrawable. The stroke is 3
            // px wide with 25 px dashes and 25 px gaps, which gives a dashed outline in theme
            // color 2.
            drawable.setStroke(3, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()), 25, 25);

            if(responseLoyalty.getCustomer_card_redeemed().equals("0")){
                loyaltyCodeLabel.setText(getResources().getString(R.string.menu_label_378));
                // redeemCode must be set before drawQR, because drawQR encodes that field.
                redeemCode = responseLoyalty.getCustomer_card_code();
                drawQR();
                loyaltyCodeNumber.setText(responseLoyalty.getCustomer_card_code());
                loyaltyCodeNumber.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            } else {
                loyaltyCodeLabel.setText(getResources().getString(R.string.menu_label_401));
                loyaltyCodeNumber.setVisibility(View.GONE);
                qrCode.setVisibility(View.GONE);
            }

            loyaltyCodeLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        }


        String cardText = "";

        final View header = myInflater.inflate(R.layout.header_loyalty, localContainer, false);


        ImageView imgProductBox = (ImageView)header.findViewById(R.id.imgProductBox);
        ImageView presentIcon = (ImageView)header.findViewById(R.id.presentIcon);
        TextView cardTypeLabel = (TextView)header.findViewById(R.id.cardType);
        LinearLayout cardTypeWrapper = (LinearLayout)header.findViewById(R.id.cardTypeWrapper);
        View gradientShade = header.findViewById(R.id.gradientShade);

        if (gradientShade != null) {
            // A vertical fade from half-transparent black at the top to fully transparent at the
            // bottom, so text over the header image stays readable.
            GradientDrawable gradient = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] {0x80000000,0x00000000});
            gradient.setCornerRadius(0f);
            appHelpers.setBackgroundDrawableToObject(gradientShade, gradient);
        }

        setMainHeader(header,0);

        // Builds the header's offer text from the stamp and reward counts. With 5 stamps and
        // reward 10, "plus" gives "5 + 10", "discount" gives "5 + 10%", and "gift" gives "5 + "
        // followed by a prize icon. Any other program type leaves the text empty.
        switch ( responseLoyalty.getProgram_type() ){
            case "plus":
                cardText = String.format("%s + %s",responseLoyalty.getStamp_number(),responseLoyalty.getReward_number());
                break;
            case "discount":
                cardText = String.format("%s + %s%%",responseLoyalty.getStamp_number(),responseLoyalty.getReward_number());
                break;
            case "gift":
                cardText = String.format("%s + ",responseLoyalty.getStamp_number());


                presentIcon.setVisibility(View.VISIBLE);
                imageLoader.DisplaySVG(String.format("%s/templates/%s/prize.svg",
                        appHelpers.getSession("themeUrl",activity),
                        BizInfo.BizProperty.themeObject.getBiz_theme_name()),
                        "prize.svg",
                        presentIcon,
                        String.format("theme/%s",BizInfo.BizProperty.themeObject.getBiz_theme_name()),
                        appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),
                        36,
                        36
                );

                break;
        }

        cardTypeLabel.setText(cardText);
        cardTypeLabel.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        cardTypeWrapper.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        // trim, then the two regex replacements turn an escaped \' or \" back into a plain quote.
        // The same cleanup is used for the page label, disclaimer and description.
        cardHeader.setText(String.format("%s",responseLoyalty.getHeader().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"","\"")));
        cardHeader.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        setMainLabel(String.format("%s",responseLoyalty.getHeader().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"","\"")));

        hoursLabel.setText(getResources().getString(R.string.menu_label_118));
        disclaimerLabel.setText(getResources().getString(R.string.menu_label_119));
        full_descriptionLabel.setText(getResources().getString(R.string.menu_label_120));
        seperetLine.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(),"33"));

        // An empty valid_to hides the whole dates row. Otherwise both dates are read in the
        // "yyyy-MM-dd HH:mm:ss" form and shown as a "from - to" range.
        if(responseLoyalty.getValid_to().equals("")){
            hours.setVisibility(View.GONE);
            hoursLabel.setVisibility(View.GONE);
        } else {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());//date format of the card's validity dates
            SimpleDateFormat dateFormater = null;
            Date from_date;
            Date to_date;

            // Country "1" shows month before day; every other country shows day before month.
            if(userData.country.equals("1")){
                dateFormater = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            } else {
                dateFormater = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            }

            try {
                from_date = inputFormat.parse(responseLoyalty.getValid_from());
                to_date = inputFormat.parse(responseLoyalty.getValid_to());
                hours.setText(String.format("%s - %s",dateFormater.format(from_date),dateFormater.format(to_date)));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            hours.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            hoursLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        }

        if(responseLoyalty.getDisclaimer().equals("")){
            disclaimer.setVisibility(View.GONE);
            disclaimerLabel.setVisibility(View.GONE);
        } else {
            disclaimer.setText(String.format("%s",responseLoyalty.getDisclaimer().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"","\"")));
            disclaimer.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            disclaimerLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        }

        if(responseLoyalty.getDescription().equals("")){
            full_description.setVisibility(View.GONE);
            full_descriptionLabel.setVisibility(View.GONE);
        } else {
            full_description.setText( String.format("%s",responseLoyalty.getDescription().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"","\"")));
            full_description.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            full_descriptionLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        }

        imageLoader.DisplayImage(
                appHelpers.returnImageURL(
                        String.format("%s/bizImages/%s",appHelpers.getSession("talnonorUrl",activity),responseLoyalty.getImage().trim()),
                        responseLoyalty.getImage().trim()
                ),
                activity,
                imgProductBox,
                String.format("bizImages/%s",BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),
                300,
                188,
                false
        );


        // Building the stamps waits for the pre-draw pass because stampsWrapper has no width
        // before layout. The rows are packed to that width, so the layout must be measured first.
        final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
			public boolean onPreDraw() {


				LinearLayout wrapper = new LinearLayout(activity);
		        wrapper.setGravity(Gravity.CENTER_HORIZONTAL);
		        wrapper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		        wrapper.setOrientation(LinearLayout.HORIZONTAL);
                containerWidth = stampsWrapper.getWidth();

                // Benefit types other than "loyalty" hide the offer strip and draw no stamps. The
                // single empty row is still added below.
                if(!responseLoyalty.getBenefit_type().equals("loyalty")){
                    header.findViewById(R.id.cardTypeWrapper).setVisibility(View.GONE);
                } else {
                    // Loops stamp_number + 1 times; the extra pass is the reward slot. Both
                    // stamp_number and stamps must parse as integers, or this pre-draw pass
                    // throws. With stamp_number 5 and stamps 2: 1–2 are claimed, 3 is current, 4–5
                    // are not yet claimed, and 6 is the reward.
                    for( int i  = 1; i < Integer.parseInt(responseLoyalty.getStamp_number()) + 2; i ++) {

                        stamp = myInflater.inflate(R.layout.stamp_layout, localContainer, false);

                        // Stamps already collected, numbered 1 to stamps, with a tinted background
                        // and number.
                        if(i <= Integer.parseInt(responseLoyalty.getStamps())) {
                            RelativeLayout stamp_Claimed_Wrapper = (RelativeLayout)stamp.findViewById(R.id.stamp_Claimed_Wrapper);
                            TextView stampText = (TextView)stamp.findViewById(R.id.stampText);
                            stamp_Claimed_Wrapper.getBackground().setColorFilter(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(),"33"), PorterDuff.Mode.SRC_IN);
                            stampText.setText(String.valueOf(i));
                            stampText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                            stamp_Claimed_Wrapper.setVisibility(View.VISIBLE);
                        } else if (i == Integer.parseInt(responseLoyalty.getStamps()) + 1 && Integer.parseInt(responseLoyalty.getStamp_number()) + 1 != i) {
                            RelativeLayout stamp_current_Wrapper = (RelativeLayout)stamp.findViewById(R.id.stamp_current_Wrapper);
                            TextView stampText = (TextView)stamp.findViewById(R.id.stampCurrentText);
                            stamp_current_Wrapper.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);
                            stampText.setText(String.valueOf(i));
                            stampText.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
                            stamp_current_Wrapper.setVisibility(View.VISIBLE);
                            // Tapping the current stamp shows a message built from menu_label_370.
                            // The business short name replaces #bizname#, and #nl# becomes a line
                            // break.
                            stamp_current_Wrapper.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    appHelpers.mess(
                                            getActivity(),
                                            (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                            getResources().getString(R.string.menu_label_370).replace("#bizname#",BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()).replace("#nl#", System.getProperty("line.separator")),
                                            "error",
                                            false);
                                }
                            });
                        } else if (i <  Integer.parseInt(responseLoyalty.getStamp_number()) + 1) {

                            RelativeLayout stamp_not_claimed_Wrapper = (RelativeLayout)stamp.findViewById(R.id.stamp_not_claimed_Wrapper);
                            TextView stampText = (TextView)stamp.findViewById(R.id.stampNotClaimedText);
                            stampText.setText(String.valueOf(i));
                            stampText.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(),"33"));
                            stamp_not_claimed_Wrapper.setVisibility(View.VISIBLE);
                            GradientDrawable bgShape = (GradientDrawable)stamp_not_claimed_Wrapper.getBackground();
                            bgShape.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
                            bgShape.setStroke(4, appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(),"33"));



                        } else {
                            RelativeLayout stamp_free_Wrapper = (RelativeLayout)stamp.findViewById(R.id.stamp_free_Wrapper);
                            TextView stampText = (TextView)stamp.findViewById(R.id.freeText);
                            ImageView stampWave = (ImageView)stamp.findViewById(R.id.stampWave);
                            ImageView stampInner = (ImageView)stamp.findViewById(R.id.stampInner);
                            ImageView pIcon = (ImageView)stamp.findViewById(R.id.pIcon);

                            switch ( responseLoyalty.getProgram_type() ){
                                case "plus":
                                    stampText.setText(getResources().getString(R.string.menu_label_270));
                                    stampText.setVisibility(View.VISIBLE);
                                    break;
                                case "discount":
                                    stampText.setText(String.format("%s%%",responseLoyalty.getReward_number()));
                                    stampText.setVisibility(View.VISIBLE);
                                    break;
                                case "gift":
                                    pIcon.setVisibility(View.VISIBLE);
                                    imageLoader.DisplaySVG(String.format("%s/templates/%s/prize.svg",
                                            appHelpers.getSession("themeUrl",activity),
                                            BizInfo.BizProperty.themeObject.getBiz_theme_name()),
                                            "prize.svg",
                                            pIcon,
                                            String.format("theme/%s",BizInfo.BizProperty.themeObject.getBiz_theme_name()),
                                            BizInfo.BizProperty.themeObject.getBiz_theme_color3(),
                                            36,
                                            36
                                    );
                                    break;
                            }


                            stampText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

                            imageLoader.DisplaySVG(String.format("%s/templates/%s/stampouter.svg",
                                    appHelpers.getSession("themeUrl",activity),
                                    BizInfo.BizProperty.themeObject.getBiz_theme_name()),
                                    "stampouter.svg",
                                    stampWave,
                                    String.format("theme/%s",BizInfo.BizProperty.themeObject.getBiz_theme_name()),
                                    BizInfo.BizProperty.themeObject.getBiz_theme_color2(),
                                    50,
                                    50
                            );

                            imageLoader.DisplaySVG(String.format("%s/templates/%s/stamp.svg",
                                    appHelpers.getSession("themeUrl",activity),
                                    BizInfo.BizProperty.themeObject.getBiz_theme_name()),
                                    "stamp.svg",
                                    stampInner,
                                    String.format("theme/%s",BizInfo.BizProperty.themeObject.getBiz_theme_name()),
                                    BizInfo.BizProperty.themeObject.getBiz_theme_color4(),
                                    50,
                                    50
                            );

                            stamp_free_Wrapper.setVisibility(View.VISIBLE);


                            // Plain string comparison: the tap message is added only when every
                            // stamp is collected and no redeem code exists yet.
                            if(responseLoyalty.getStamp_number().equals(responseLoyalty.getStamps()) && responseLoyalty.getCustomer_card_code().equals("")){
                                stamp_free_Wrapper.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        appHelpers.mess(
                                                getActivity(),
                                                (ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id),
                                                getResources().getString(R.string.menu_label_371).replace("#bizname#",BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()).replace("#nl#", System.getProperty("line.separator")),
                                                "error",
                                                false
                                        );
                                    }
                                });
                            }
                        }

                        // start a new row once the stamps overflow the container width
                        stamp.measure(0,0);
                        // Each stamp is measured at its own natural size. When the total passes
                        // the container width, the filled row is appended and the stamp opens a
                        // new row. With a 300 px container and 70 px stamps, four fit (280), and
                        // the fifth (350) starts row two with widthSoFar 70.
                        widthSoFar += stamp.getMeasuredWidth();
                        if (widthSoFar > containerWidth) {
                            stampsWrapper.addView(wrapper);
                            wrapper = new LinearLayout(activity);
                            wrapper.setGravity(Gravity.CENTER_HORIZONTAL);
                            wrapper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            wrapper.setOrientation(LinearLayout.HORIZONTAL);
                            wrapper.addView(stamp);
                            widthSoFar = stamp.getMeasuredWidth();
                        } else {
                            wrapper.addView(stamp);
                        }
                    }
                }
                // Appends the last row, which may be only partly filled. The listener then removes
                // itself so later redraws do not add the stamps again, and returning true lets
                // this frame draw.
                stampsWrapper.addView(wrapper);
                stampsWrapper.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
            }
        };
        stampsWrapper.getViewTreeObserver().addOnPreDrawListener(preDrawListener);



        // An unclaim action is offered only for an unredeemed points-shop benefit. It is shown in
        // theme color 3.
        if(responseLoyalty.getBenefit_type().equals("points_redeem") && responseLoyalty.getCustomer_card_redeemed().equals("0")){
            loyaltyUnclaim.setVisibility(View.VISIBLE);
            loyaltyUnclaim.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            loyaltyUnclaim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(getActivity() != null){
                        if(appHelpers.isOnline(getContext())){

                            if(((extendLayouts)getActivity()).pd != null){
                                if(!((extendLayouts)getActivity()).pd.isShowing()){
                                    ((extendLayouts)getActivity()).pd = ProgressDialog.show(getActivity(), "",getResources().getString(R.string.menu_label_26), true,false);
                                }

                            }

                            // Request 606 sends the benefit id to the unclaimFromPointsShop
                            // action. getJSON handles the reply.
                            new apiClass(606,Loyalty_Info_Fragment.this, getContext()).execute(
                                    new String[]{
                                            String.format("%s/api/user_api.php?action=unclaimFromPointsShop&bizid=%s&id=%s",
                                                    appHelpers.getSession("talnonorUrl",getContext()),
                                                    BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
                                                    responseLoyalty.getBenefit_id()
                                            ),
                                            BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()
                                    });

                        } else {
                            appHelpers.mess(getActivity(), (ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.no_internet),"error");
                        }
                    }

                }
            });
        }
        // Closes the loading indicator opened by the push path, once the card views are filled.
        if(getActivity() != null){
            ((extendLayouts)getActivity()).closePB();
        } 
    }

    /**
     * Renders redeemCode as a QR bitmap with medium error correction and no quiet margin, then
     * shows it in qrCode. The caller must set redeemCode first.
     */
    private void drawQR(){
        qrCode.setVisibility(View.VISIBLE);

        QRCodeHelper qrCodeHelper = new QRCodeHelper();
        qrCodeHelper.setErrorCorrectionLevel(ErrorCorrectionLevel.M);
        qrCodeHelper.setMargin(0);
        qrCodeHelper.setContent(redeemCode);

        Bitmap bitMap = qrCodeHelper.generate();
        qrCode.setImageBitmap(bitMap);
    }

    @Override
    public void onResume(){
        super.onResume(); 
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        showTopMenuButtons();
    }

    /**
     * Result code 2 or 4 refreshes the cart icon and leaves this screen. Any other result is
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == 2 || resultCode == 4){
            ((extendLayouts)getActivity()).updateCartIcon();
            ((extendLayouts)getActivity()).globalGoBack(true);
        }
    }

    @Override
    public void getJSON(int caseAPI,String output) {

        // Only the first card in the response is used. If the array does not parse or is empty,
        // the loading indicator is closed and no card is built.
        if(caseAPI == 1){
            // A body that is not valid JSON leaves jSONArray null, so it falls into the same early
            // exit as an empty array.
            JSONArray jSONArray = null;
            try {
                jSONArray = new JSONArray(output);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(jSONArray == null || jSONArray.length() == 0){
                if(getActivity() != null){
                    ((extendLayouts)getActivity()).closePB();
                }
                return;
            }
            // The card is built with BizInfo.getLoyaltyFromJson and replaces any previous
            // responseLoyalty before startCard runs.
            responseLoyalty = BizInfo.getLoyaltyFromJson(jSONArray).get(0);
            startCard();
        }

        if(caseAPI == 606) { //user sent an unclaim prize from points shop request
            // The returned points are added to the stored "points_balance" value, which must be an
            // integer string. If the reply lacks "points" or is not a JSON object, the balance is
            // left as it was.
            int userPoints = 0;

            try {
                JSONObject result = new JSONObject(output);
                userPoints = result.getInt("points");
                appHelpers.setSession("points_balance",String.valueOf(Integer.parseInt(appHelpers.getSession("points_balance")) + userPoints));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs whether or not the reply parsed. It closes the progress dialog, removes the
            // benefit, refreshes membership points and leaves the card screen.
            if(getActivity() != null){
                ((extendLayouts)getActivity()).closePB();
                ((extendLayouts)getActivity()).bi.deleteBenefit(responseLoyalty.getBenefit_id());
                ((extendLayouts)getActivity()).bi.updateMembershipPoints();
                ((extendLayouts)getActivity()).globalGoBack(true);

            }
        }
    }
}
