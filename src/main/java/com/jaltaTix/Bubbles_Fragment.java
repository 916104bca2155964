/*
 * Shows up to five bubble buttons (XS, S, M, L, XL) whose titles and actions come from the
 * engagement data array in BizInfo.BizProperty. onCreateView inflates the layout and, when
 * checkOnline() returns non-zero, fillInfo sets the header and calls bubbles(). bubbles() records
 * which bubbles are in use, paints their backgrounds and text colours, fills their titles, wires
 * click handlers and plays a scale-up animation. A bubble and its data are matched only by size
 * string through getCurrentButtonDataForSize, so the first entry of a size wins. onResume then
 * refreshes titles, which lets the XL bubble switch to its regular texts once
 * shouldUseRegularBehaviourForButtonData returns true.
 */
package com.jaltaTix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.OneButtonConfigurationData;
import com.global.Utils;
import com.models.calendarManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Bubbles_Fragment extends extendBaseFragment{
    /**
     * Each field is one fixed view from bubbles_layout. The rest of the class tells which bubble a
     * loop item or a clicked view is by comparing with these fields, and View.equals is Object
     * identity.
     */
    LinearLayout xsButton,smallButton,mediumButton,largeButton,xlButton;
    /**
     * Holds the bubbles in engagement-array order. It is filled in bubbles(), so
     * updateBubblesTitle() does nothing before bubbles() has run.
     */
    ArrayList<LinearLayout> bubbleButtonArray;
    myImageLoader themeiml;

    /**
     * These title views are looked up only in bubbles() and stay null until then, which is why
     * updateBubblesTitle depends on its null check of bubbleButtonArray.
     */
    TextView xsButtonText,smallButtonText,mediumButtonText,largeButtonText,xlButtonText,xlButtonBottomText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater myInflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(myInflater, container, savedInstanceState);
        // The layout is inflated with attachToRoot false, because the fragment framework attaches
        // the view this method returns.
        mainLayout = myInflater.inflate(R.layout.bubbles_layout, container, false);

        // Find each bubble button; the ones that are used are shown later
        xsButton = (LinearLayout) mainLayout.findViewById(R.id.xsButton);
        smallButton = (LinearLayout) mainLayout.findViewById(R.id.smallButton);
        mediumButton = (LinearLayout) mainLayout.findViewById(R.id.mediumButton);
        largeButton = (LinearLayout) mainLayout.findViewById(R.id.largeButton);
        xlButton = (LinearLayout) mainLayout.findViewById(R.id.xlButton);

        // activity comes from the inflated view's context. The click handlers and
        // shouldUseRegularBehaviourForButtonData use it, so it has to be set before any click or
        // onResume.
        activity = (Activity) mainLayout.getContext();
        this.myInflater=myInflater;
        db = new dbUtils(activity);
        themeiml = new myImageLoader(getActivity());

        // The bubbles are built only on a non-zero checkOnline() result. Otherwise the host
        // activity is asked to go back and bubbleButtonArray stays null.
        if (checkOnline() != 0) {
            fillBundele();
            fillInfo();
        }else {
            ((extendLayouts) getActivity()).globalGoBack(true);
        }

        return mainLayout;
    }


    @Override
    public void onResume(){
        // onResume runs after onCreateView. If the offline branch was taken,
        // updateBubblesTitle() finds a null list and returns.
        super.onResume();
        hideNested();

        // Update the menu title in case it was changed on a different page
        updateBubblesTitle();
    }

    /**
     * Re-reads each used bubble's configuration and rewrites its text. Unlike bubbles(), the XL
     * bubble here consults shouldUseRegularBehaviourForButtonData and shows regularTitle and
     * regularText when it returns true.
     */
    private void updateBubblesTitle() {
        // Update the title of the buttons if needed. Currently an issue is only in the claim coupon button (which changes
        // its title if this coupon is already claimed.
        if (bubbleButtonArray == null){
            return;
        }
        for (LinearLayout button: bubbleButtonArray){
            if (button.equals(mediumButton)){
                // The lookup finds an entry here because a bubble is in the list only when an
                // engagement entry of that size exists.
                OneButtonConfigurationData mediumData = getCurrentButtonDataForSize("M");
                mediumButtonText.setText(mediumData.getTitle());
            } else if (button.equals(largeButton)){
                OneButtonConfigurationData largeData = getCurrentButtonDataForSize("L");
                largeButtonText.setText(largeData.getTitle());
            } else if (button.equals(xlButton)){
                OneButtonConfigurationData xlButton = getCurrentButtonDataForSize("XL");

                // first check if we are going to use regular button data from regular title / text
                // because the button is claim coupon button but the coupon is already claimed

                boolean useRegularBehaviour = shouldUseRegularBehaviourForButtonData(xlButton);

                // For example, an XL claimCoupon entry whose record_id coupon is already claimed
                // gives true, so its regular texts replace the claim texts.
                if (useRegularBehaviour){
                    xlButtonText.setText(xlButton.getRegularTitle());
                    xlButtonBottomText.setText(xlButton.getRegularText());
                } else{
                    xlButtonText.setText(xlButton.getTitle());
                    xlButtonBottomText.setText(xlButton.getText());
                }
            } else if (button.equals(smallButton)){
                OneButtonConfigurationData smallButton = getCurrentButtonDataForSize("S");
                smallButtonText.setText(smallButton.getTitle());
            } else if (button.equals(xsButton)){
                OneButtonConfigurationData xsButton = getCurrentButtonDataForSize("XS");
                xsButtonText.setText(xsButton.getTitle());
            }
        }
    }

    /**
     * Sets the header from the business menu header, then builds the bubbles. It relies on
     * onCreateView having already found the five buttons.
     */
    private void fillInfo() {
        setMainLabel(BizInfo.BizProperty.get_biz_menu_header());
        bubbles();
    }

    /**
     * Builds the whole bubble screen in one pass. It must run after onCreateView has assigned
     * mainLayout and the button fields, and it ends by closing the host's progress indicator.
     */
    public void bubbles(){
        // The list follows engagement-array order, and a size outside XS/S/M/L/XL adds nothing.
        // For example, sizes ["M","XL","Q"] give [mediumButton, xlButton]. Two entries of the same
        // size add the same button twice.
        bubbleButtonArray = new ArrayList<LinearLayout>();
        for (int i=0;i<BizInfo.BizProperty.getEngagementDataArray().size();i++){
            switch (BizInfo.BizProperty.getEngagementDataArray().get(i).getSize()) {
                case "XS":
                    bubbleButtonArray.add(xsButton);
                    break;

                case "S":
                    bubbleButtonArray.add(smallButton);
                    break;

                case "M":
                    bubbleButtonArray.add(mediumButton);
                    break;

                case "L":
                    bubbleButtonArray.add(largeButton);
                    break;

                case "XL":
                    bubbleButtonArray.add(xlButton);
                default:
					break;
            }
        }

		//main shadow circle
        int[] colors = {
                Color.parseColor("#E6FFFFFF"),
                Color.parseColor("#B3FFFFFF"),
                Color.parseColor("#00FFFFFF")
        };
        float[] positions = {0f,0.60f,1f};
        // The 600 by 600 bitmap holds a radial gradient centred at (300,300) with radius 300. It
        // shades white at three alpha levels: the centre, 0.60 of the radius (180 px out) and the
        // edge. CLAMP keeps the corners outside the circle at the last, transparent colour.
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        RadialGradient radialGradient = new RadialGradient(300f, 300f, 300f, colors,
				positions, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(radialGradient);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(300f, 300f, 300f, paint);
        BitmapDrawable shadowCircle = new BitmapDrawable(getResources(), bitmap);
        appHelpers.setBackgroundDrawableToObject((LinearLayout) mainLayout.findViewById(R.id.mainShadow), shadowCircle);

        // Every bubble's text colour comes from the theme's first colour, passed through
        // appHelpers.headerColor and parsed by Color.parseColor.
        int txtColor = Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));

        // Each bubble gets its background from createButton
        appHelpers.setBackgroundDrawableToObject((LinearLayout) xsButton.findViewById(R.id.xsButtonBackground), createButton());
        appHelpers.setBackgroundDrawableToObject((LinearLayout) smallButton.findViewById(R.id.smallButtonBackground), createButton());
        appHelpers.setBackgroundDrawableToObject((LinearLayout) mediumButton.findViewById(R.id.mediumButtonBackground), createButton());
        appHelpers.setBackgroundDrawableToObject((LinearLayout) largeButton.findViewById(R.id.largeButtonBackground), createButton());
        appHelpers.setBackgroundDrawableToObject((LinearLayout) xlButton.findViewById(R.id.xlButtonBackground), createButton());

        // All six text views are looked up and coloured whether or not their bubble is used.
        xsButtonText=(TextView)xsButton.findViewById(R.id.xsButtonText);
        smallButtonText=(TextView)smallButton.findViewById(R.id.smallButtonText);
        mediumButtonText=(TextView)mediumButton.findViewById(R.id.mediumButtonText);
        largeButtonText=(TextView)largeButton.findViewById(R.id.largeButtonText);
        xlButtonText=(TextView)xlButton.findViewById(R.id.xlButtonText);
        xlButtonBottomText=(TextView)xlButton.findViewById(R.id.xlButtonBottomText);
        xsButtonText.setTextColor(txtColor);
        smallButtonText.setTextColor(txtColor);
        mediumButtonText.setTextColor(txtColor);
        largeButtonText.setTextColor(txtColor);
        xlButtonText.setTextColor(txtColor);
        xlButtonBottomText.setTextColor(txtColor);

        // Each used bubble is made visible, titled, wired and animated. Bubbles never added to the
        // list keep their layout visibility and get no click handler.
        for (LinearLayout button: bubbleButtonArray){
            button.setVisibility(View.VISIBLE);
            if (button.equals(mediumButton)){
                OneButtonConfigurationData mediumData = getCurrentButtonDataForSize("M");
                mediumButtonText.setText(mediumData.getTitle());
            } else if (button.equals(largeButton)){
                OneButtonConfigurationData largeData = getCurrentButtonDataForSize("L");
                largeButtonText.setText(largeData.getTitle());
            } else if (button.equals(xlButton)){
                // On first build the XL bubble shows its special title and text. The switch to the
                // regular ones happens only in updateBubblesTitle, called from onResume.
                OneButtonConfigurationData xlDataButton = getCurrentButtonDataForSize("XL");
                xlButtonText.setText(xlDataButton.getTitle());
                xlButtonBottomText.setText(xlDataButton.getText());
            } else if (button.equals(smallButton)){
                OneButtonConfigurationData smallDataButton = getCurrentButtonDataForSize("S");
                smallButtonText.setText(smallDataButton.getTitle());
            } else if (button.equals(xsButton)){
                OneButtonConfigurationData xsDataButton = getCurrentButtonDataForSize("XS");
                xsButtonText.setText(xsDataButton.getTitle());
            }

            // The click area is the bubble view itself, so the view passed to onClick can be
            // mapped back to its data by identity.
            LinearLayout clickArea = getClickAreaForBubble(button);

            clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Data is looked up at click time rather than captured, so it reflects the
                    // engagement array as it is when the bubble is tapped.
                    OneButtonConfigurationData data = getButtonDataForClickArea(view);
                    Utils cutils = new Utils(activity,Bubbles_Fragment.this);
                    cutils.setButtonData(data);

                    // module -> open a module by its id
                    // function -> call a function by its name
                    // engage -> use the regular or the special action of the button

                    switch (data.getEntityType()){
                        case "module":
                            openModule(data.getEntityId());
                        break;

                        case "function":
                            try {
                                // Any exception from the named call is printed and swallowed, so a
                                // selector that fails leaves the screen as it is.
                                cutils.callByName(data.getActionSeclector());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        break;

                        default:
                            // Only "engage" is handled in the default branch; any other entity
                            // type does nothing on click.
                            if (data.getEntityType().equals("engage")) {
                                boolean useRegularBehaviour = shouldUseRegularBehaviourForButtonData(data);

                                if (useRegularBehaviour){
                                    // open the module in the regular way
                                    try {
                                        // In regular mode only the "openModule" selector acts,
                                        // opening the module with the entity id and "0". Any other
                                        // regular selector does nothing.
                                        if (data.getRegularSelector().equals("openModule")){
                                            cutils.openModule(BizInfo.BizProperty.get_biz_module_with_id(data.getEntityId()), "0");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        cutils.callByName(data.getActionSeclector());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        break;
                    }
                }
            });

            // Scales from 0.1 to full size around a pivot at 1.5 times the view's own width and
            // height, which lies beyond its bottom-right corner, so each bubble grows out from
            // that side.
            ScaleAnimation scaleUpAnimation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF, 1.5f, Animation.RELATIVE_TO_SELF, 1.5f);

            // Durations differ by size, from 2000 ms for S to 2700 ms for XL. All bubbles start
            // together but settle at staggered times.
            if (button.equals(mediumButton)){
                scaleUpAnimation.setDuration(2300);
            } else if (button.equals(largeButton)){
                scaleUpAnimation.setDuration(2500);
            } else if (button.equals(xlButton)){
                scaleUpAnimation.setDuration(2700);
            } else if (button.equals(smallButton)){
                scaleUpAnimation.setDuration(2000);
            } else if (button.equals(xsButton)){
                scaleUpAnimation.setDuration(2100);
            }

            // OvershootInterpolator carries the scale past 1 and back, giving a bounce at the end.
            scaleUpAnimation.setInterpolator(new OvershootInterpolator());
            button.startAnimation(scaleUpAnimation);
            scaleUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation arg0)
                {

                }
                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
                @Override
                public void onAnimationStart(Animation animation)
                {
                }
            });

        }

        ((extendLayouts) getActivity()).closePB();
    }

    /**
     * Decides whether a button falls back to its regular action and texts. For claimCoupon it is
     * true only when the business has stored coupons and the record_id param names a coupon that
     * Utils reports as claimed; no coupons, no params or no record_id give false. For addMeeting
     * it is true once calendarManager.get_events(false) is non-empty. Any other type gives false.
     */
    private boolean shouldUseRegularBehaviourForButtonData(OneButtonConfigurationData data) {
        boolean useRegularBehaviour = false;

        if (data.getType().equals("claimCoupon")){
            // without any coupons for the client the special behaviour is kept
            if (((extendLayouts) activity).get_coupons_db(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), "").size() == 0) {
                useRegularBehaviour = false;
            } else{
                if (data.getParams().size() != 0){
                    // Scans params for the first object whose paramName is record_id, and setting
                    // i to the size stops the scan after it. An object missing either key throws
                    // JSONException, which is printed, and the scan moves on.
                    for (int i=0;i<data.getParams().size();i++){
                        JSONObject objectInArray = data.getParams().get(i);
                        try {
                            if (objectInArray.getString("paramName").equals("record_id")){
                                String couponId = objectInArray.getString("paramValue");
                                // Now we have the coupon id - check if it is claimed
                                Utils cutils = new Utils(activity,Bubbles_Fragment.this);
                                useRegularBehaviour = cutils.isCouponClaimedWithId(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),couponId);
                                // break the loop.
                                i = data.getParams().size();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    useRegularBehaviour = false;
                }
            }
        } else if (data.getType().equals("addMeeting")){
            // Use the regular behaviour once the user already has events
            if (calendarManager.get_events(false).size() != 0){
                useRegularBehaviour = true;
            }
        }

        return useRegularBehaviour;
    }

    /**
     * Returns the view it is given when that view is one of the five bubbles, and null otherwise.
     */
    private LinearLayout getClickAreaForBubble(LinearLayout button) {
        LinearLayout clickArea = null;

        if (button.equals(mediumButton)){
            clickArea = mediumButton;
        } else if (button.equals(largeButton)){
            clickArea = largeButton;
        } else if (button.equals(xlButton)){
            clickArea = xlButton;
        } else if (button.equals(smallButton)){
            clickArea = smallButton;
        } else if (button.equals(xsButton)){
            clickArea = xsButton;
        }

        return clickArea;
    }

    /**
     * The inverse of getClickAreaForBubble: maps a clicked bubble to its size and then to the
     * first engagement entry of that size. A view that is not a bubble gives null.
     */
    private OneButtonConfigurationData getButtonDataForClickArea(View clickArea) {
        OneButtonConfigurationData data = null;

        if (clickArea.equals(xsButton)){
            data = getCurrentButtonDataForSize("XS");
        } else if (clickArea.equals(smallButton)){
            data = getCurrentButtonDataForSize("S");
        } else if (clickArea.equals(mediumButton)){
            data = getCurrentButtonDataForSize("M");
        } else if (clickArea.equals(largeButton)){
            data = getCurrentButtonDataForSize("L");
        } else if (clickArea.equals(xlButton)){
            data = getCurrentButtonDataForSize("XL");
        }

        return data;
    }

    // Helper to find right data for selected button size
    private OneButtonConfigurationData getCurrentButtonDataForSize(String size){
        // A linear scan in array order. With entries [M:"A", M:"B"], a lookup for "M" returns the
        // "A" entry; no match returns null.
        for (int i=0;i<BizInfo.BizProperty.getEngagementDataArray().size();i++){
            OneButtonConfigurationData buttonData = BizInfo.BizProperty.getEngagementDataArray().get(i);
            if (buttonData.getSize().equals(size))
                return buttonData;
        }

        return null;
    }
}
