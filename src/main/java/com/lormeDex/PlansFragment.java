/*
 * Shows the admin's subscription plans as swipeable pages of month and year prices, and runs the
 * purchase of a chosen plan. onCreateView requests the plan list, and its reply builds the flipper
 * pages and fills the price labels. Tapping a month or year button opens a cart popup. Validating
 * that form starts a chain of asynchronous requests (create invoice, open payment, optionally
 * tokenize a new card, make sale, record purchase), each started from a getJSON callback by
 * request code and sharing the order and clickedPlan fields. A failure after an invoice id exists
 * cancels that invoice; a separate popup cancels the account and finishes the activity.
 */
package com.lormeDex;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.biz.dataManagement.PTOrderObject;
import com.biz.dataManagement.PTPlan;
import com.biz.dataManagement.PTProductObject;
import com.global.ScrollViewListener;
import com.models.appManager;
import com.models.zoozManager;
import com.talnonor.R;
import com.elnerio.api.external.control.ControllerConfiguration;
import com.elnerio.api.external.requests.AddPaymentMethod;
import com.elnerio.common.client.ecomm.beans.client.beans.ClientPaymentMethodDetails;
import com.elnerio.common.client.ecomm.beans.responses.AddPaymentMethodResponse;

import devTools.CCUtils;
import devTools.ZoozPostExecute;
import devTools.apiClass;
import devTools.appHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

/**
 * Receives replies from two channels: apiClass results arrive in getJSON(int, String) and card
 * tokenization results in getJSON(int, String, AddPaymentMethodResponse), both dispatched on
 * request codes.
 */
public class PlansFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener,apiClass.OnJsonComplete,ZoozPostExecute.OnJsonComplete{

    private ImageView appIcon;
    /**
     * Price labels for the currently shown page: the plain fields hold the month plan and the
     * Yearly fields hold the year plan of the same pair.
     */
    private TextView planHeader,planAmount,planCurrency,planAcurrency,planAmountYearly,planCurrencyYearly,planAcurrencyYearly;

    private ViewFlipper viewFlipper;
    /**
     * Page indicators, one per flipper page; dot2 is hidden when only two pages exist.
     */
    private ImageView dot0,dot1,dot2;
    /**
     * The month and year plans of the page on screen, reassigned by fillSelectedPlan whenever the
     * page changes; fillCart picks one of them.
     */
    private PTPlan selectedMonthPlan,selectedYearPlan;
    /**
     * The plan being bought; later steps read its id, price and group, so it must stay unchanged
     * until the purchase chain ends.
     */
    PTPlan clickedPlan;
    /**
     * X position of the last ACTION_DOWN on the main scroll, compared on ACTION_UP to detect a
     * horizontal swipe.
     */
    private float lastX;
    private boolean statsLoaded;
    /**
     * Order built by validateForm and filled in step by step (invoice id, payment token, card
     * token, sale references) as each payment reply arrives.
     */
    PTOrderObject order;
    /**
     * The initial value is replaced in onCreateView by the payment_server string resource; the
     * payment requests and the card tokenization config use this base.
     */
    private String zoozServer = "https://app.elnerio.com";
    private String zoozProgramId = "YOUR_ZOOZ_PROGRAM_ID";
    private String zoozProgramKey = "YOUR_ZOOZ_PROGRAM_KEY";

    //API RETURN VALUES
    static int GET_PLANS = 1;
    /**
     * Request codes passed to apiClass and matched in getJSON to route each reply.
     */
    static int CANCEL_PLANS = 2;

    private ArrayList<PTPlan> plansArray = new ArrayList<>();
    /**
     * Expiry field text after the previous edit; the expiry watcher uses whether it ended with a
     * slash to tell a backspace over the slash from fresh typing.
     */
    String mLastInput = "";

    /**
     * Index of the last flipper page; stays 2 for three pages and becomes 1 when the plan list
     * holds four entries, so swipes cannot go past the last page.
     */
    private int maxPlansPosition = 2;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated and preventTrialBanner set before the superclass onCreateView
        // call runs.
        view = inflater.inflate(R.layout.admin_preview_plans_fragment, container, false);
        zoozServer = getString(R.string.payment_server);
        preventTrialBanner = true;
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp)getActivity()).setInnerFragmetUI(false, true);
        // A current plan id of "0" selects the plans title; any other id selects the change-plan
        // title.
        if(((MyApp) getActivity()).appData.getCurrent_plan_id().equals("0")){
            ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.plans));
        }else{
            ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.change_plan));
        }

        ((MyApp) getActivity()).mAdd.setVisible(false);

        // The flipper starts empty; plan pages are inflated into it only after the GET_PLANS reply
        // arrives.
        viewFlipper = (ViewFlipper)view.findViewById(R.id.manageFlipper);

        shade = (ImageView) view.findViewById(R.id.header_shade);

        view.findViewById(R.id.changePlanMonth).setOnClickListener(this);
        view.findViewById(R.id.changePlanYear).setOnClickListener(this);
        // All three buttons route to onClick, which dispatches on view id.
        view.findViewById(R.id.cancelButtonLayout).setOnClickListener(this);

        // With no current plan ("0"), both buy buttons read buy now instead of their layout text.
        if(((MyApp) getActivity()).appData.getCurrent_plan_id().equals("0")){
            ((TextView)view.findViewById(R.id.saveText)).setText(getResources().getString(R.string.buy_now));
            ((TextView)view.findViewById(R.id.saveTextYearly)).setText(getResources().getString(R.string.buy_now));
        }

        planHeader = (TextView) view.findViewById(R.id.planHeader);
        planAmount = (TextView) view.findViewById(R.id.planAmount);
        planCurrency = (TextView) view.findViewById(R.id.planCurrency);
        planAcurrency = (TextView) view.findViewById(R.id.planAcurrency);
        planAmountYearly = (TextView) view.findViewById(R.id.planAmountYearly);
        planCurrencyYearly = (TextView) view.findViewById(R.id.planCurrencyYearly);
        planAcurrencyYearly = (TextView) view.findViewById(R.id.planAcurrencyYearly);

        dot0 = (ImageView) view.findViewById(R.id.dot0);
        dot1 = (ImageView) view.findViewById(R.id.dot1);
        dot2 = (ImageView) view.findViewById(R.id.dot2);


        ((ScrollViewExt) view.findViewById(R.id.mainScroll)).setScrollViewListener(this);

        // The swipe handler is attached before the plan request is sent; swiping before the pages
        // exist leaves the flipper with no children to move between.
        setFlipper();
        if(appHelpers.isOnline(getContext())){
            ((MyApp)getActivity()).showPB("");
            // Requests the plans for this app id; the reply comes back to getJSON with GET_PLANS,
            // which closes the progress bar and builds the pages.
            new apiClass(GET_PLANS,this,getContext()).execute(String.format("%s/api/app_admin.php?action=%s&bizid=%s",appHelpers.getSession("talnonorUrl",getContext()),"plans",((MyApp)getActivity()).appData.getAppId()),null);
        }else{
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.no_internet),"error");
        }

        // setSpaceHeight is called after the plan request is sent, whether or not the device was
        // online.
        setSpaceHeight();

        // The cancel button and its shade are hidden while trial days are anything other than "0",
        // or when the business status is "0"; only a non-trial account with a non-zero status sees
        // the cancel option.
        if(!((MyApp) getActivity()).appData.getBiz_trial_days().equals("0")||((MyApp) getActivity()).appData.getBiz_status().equals("0")){
            view.findViewById(R.id.bottom_shade).setVisibility(View.GONE);
            view.findViewById(R.id.cancelButtonLayout).setVisibility(View.GONE);
        }

        return view;
    }

    private void setFlipper(){
        // Swipes are caught on the vertical ScrollView itself, since the flipper pages sit inside
        // it.
        final ScrollView mainScroll = (ScrollView) view.findViewById(R.id.mainScroll);
        mainScroll.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent touchevent){
                switch (touchevent.getAction()){
                    case MotionEvent.ACTION_DOWN: {
                        // Asking the parent not to intercept keeps the rest of the gesture with
                        // this listener; returning true for ACTION_DOWN is needed to receive the
                        // matching ACTION_UP.
                        mainScroll.requestDisallowInterceptTouchEvent(true);
                        lastX = touchevent.getX();
                        return true;
                    }
                    case MotionEvent.ACTION_UP:{
                        // Only the horizontal distance between down and up counts, and only if it
                        // is at least 400 pixels; a tap or short drag leaves the page unchanged.
                        float currentX = touchevent.getX();
                        // Handling left to right screen swap.
                        if (lastX < currentX){
                            float swipeLength = currentX - lastX;
                            Log.i("SCROLL left to right",String.valueOf(swipeLength));
                            // Breaking here skips the move when already on the first page, so
                            // showPrevious never wraps around to the last page.
                            if (viewFlipper.getDisplayedChild() == 0 || swipeLength < 400){
                                break;
                            }
                            // set the required Animation type to ViewFlipper
                            // The Next screen will come in form Left and current Screen will go OUT from Right
                            viewFlipper.setInAnimation(getContext(), R.anim.slide_in_left);
                            viewFlipper.setOutAnimation(getContext(), R.anim.slide_out_right);
                            // Show the previous Screen
                            viewFlipper.showPrevious();
                            // setPagerDots recolors the dots and refills the price labels with the
                            // pair for the new page, using the fade animation.
                            setPagerDots(viewFlipper.getDisplayedChild(),true);
                        }
                        // Handling right to left screen swap.
                        if (lastX > currentX){
                            float swipeLength  = lastX - currentX;
                            Log.i("SCROLL right to left",String.valueOf(swipeLength));
                            // Stops at maxPlansPosition, which is 1 for four plans and 2
                            // otherwise, so showNext never wraps to the first page.
                            if (viewFlipper.getDisplayedChild() == maxPlansPosition || swipeLength < 400){
                                break;
                            }
                            // set the required Animation type to ViewFlipper
                            // The Next screen will come in form Right and current Screen will go OUT from Left
                            viewFlipper.setInAnimation(getContext(), R.anim.slide_in_right);
                            viewFlipper.setOutAnimation(getContext(), R.anim.slide_out_left);
                            // Show the next Screen
                            viewFlipper.showNext();
                            setPagerDots(viewFlipper.getDisplayedChild(),true);
                        }
                        break;
                    }
                    default:
                        break;
                }
                // ACTION_UP and other events return false so the ScrollView still handles vertical
                // scrolling.
                return false;
            }
        });
    }

    /**
     * Maps a page index to its dot and its pair of plans: page p uses plansArray entries 2p
     * (month) and 2p+1 (year). For example, page 1 shows plans 2 and 3, and page 2 needs at least
     * six plans.
     */
    private void setPagerDots(int position, boolean animated){
        appHelpers.changePngColor(dot0,ContextCompat.getColor(getActivity(),R.color.stats_gray));
        appHelpers.changePngColor(dot1,ContextCompat.getColor(getActivity(),R.color.stats_gray));
        appHelpers.changePngColor(dot2,ContextCompat.getColor(getActivity(),R.color.stats_gray));
        // Setting the displayed child here keeps the flipper in step when this is called without a
        // swipe, as from setselectedPlan.
        viewFlipper.setDisplayedChild(position);

        // Four plans give two pages, so the third dot is hidden.
        if(plansArray.size()==4){
            dot2.setVisibility(View.GONE);
        }

        switch (position){
            case 0:appHelpers.changePngColor(dot0,ContextCompat.getColor(getActivity(),R.color.adminBlueDark)); fillSelectedPlan(0, 1, animated); break;
            case 1:appHelpers.changePngColor(dot1,ContextCompat.getColor(getActivity(),R.color.adminBlueDark)); fillSelectedPlan(2, 3, animated); break;
            case 2:appHelpers.changePngColor(dot2,ContextCompat.getColor(getActivity(),R.color.adminBlueDark)); fillSelectedPlan(4, 5, animated); break;
        }

    }

    /**
     * Builds the flipper pages from the GET_PLANS reply. Four plans add two page layouts and lower
     * maxPlansPosition to 1; any other count adds three layouts and keeps 2.
     */
    private void setselectedPlan(JSONObject result){

        try {
            // A missing plans array or a null reply object throws and is only printed, leaving the
            // flipper without pages.
            plansArray = appManager.getPlans(result.getJSONArray("plans"), false);
            if(plansArray.size()==4){
                myInflater.inflate(R.layout.frame_plan_content, viewFlipper,true);
                myInflater.inflate(R.layout.frame_plan_content_plus, viewFlipper,true);
                maxPlansPosition = 1;
            }else{
                myInflater.inflate(R.layout.frame_plan_business, viewFlipper,true);
                myInflater.inflate(R.layout.frame_plan_business_plus, viewFlipper,true);
                myInflater.inflate(R.layout.frame_plan_bobile_x, viewFlipper,true);
            }
            // Opens on the last page without animation, filling its price labels from the last
            // plan pair.
            setPagerDots(maxPlansPosition,false);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * index1 is read as the month plan and index2 as the year plan; the period suffix comes from
     * each plan's is_annual flag rather than from its position.
     */
    private void fillSelectedPlan(int index1,int index2, boolean animated){
        selectedMonthPlan = plansArray.get(index1);
        selectedYearPlan = plansArray.get(index2);

        // Header and both amounts change together, faded when the page changed by swipe.
        changeText(planHeader,planAmount,planAmountYearly,selectedMonthPlan.getPlan_name(),selectedMonthPlan.getPlan_price(),selectedYearPlan.getPlan_price(),animated);

        planCurrency.setText(((MyApp) getActivity()).appData.getBilling_symbol());
        planCurrencyYearly.setText(((MyApp) getActivity()).appData.getBilling_symbol());
        // Produces a suffix such as " / month" or " / year" from the plan's own is_annual flag.
        planAcurrency.setText(String.format(" / %s",selectedMonthPlan.is_annual()?getResources().getString(R.string.year):getResources().getString(R.string.month)));
        planAcurrencyYearly.setText(selectedYearPlan.is_annual()?String.format(" / %s",getResources().getString(R.string.year)):String.format(" / %s",getResources().getString(R.string.month)));
    }

    /**
     * With animate set, the three views fade out with one shared Animation, and the new texts are
     * set only in its end callback before fading back in; without it, the texts change at once.
     */
    public void changeText(final TextView tv1, final TextView tv2, final TextView tv3,final String newText1,final String newText2,final String newText3, boolean animate) {
        if(animate){
            final Animation animation = AnimationUtils.loadAnimation(getContext(),R.anim.fadeout);
            tv1.startAnimation(animation);
            tv2.startAnimation(animation);
            tv3.startAnimation(animation);
            // The listener is attached right after the animation starts; the end callback fires
            // later, so it is still received.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
                @Override
                public void onAnimationEnd(Animation arg0) {
                    Animation anim2 = AnimationUtils.loadAnimation(getContext(),R.anim.fadein);
                    tv1.setText(newText1);
                    tv2.setText(newText2);
                    tv3.setText(newText3);
                    tv1.startAnimation(anim2);
                    tv2.startAnimation(anim2);
                    tv3.startAnimation(anim2);
                }
            });
        }else{
            tv1.setText(newText1);
            tv2.setText(newText2);
            tv3.setText(newText3);
        }
    }

    private void fillCart(boolean isMonthly){
        clickedPlan = isMonthly?selectedMonthPlan:selectedYearPlan;
        // Buying the plan already owned shows an error toast and opens no cart.
        if(clickedPlan.getPlan_id().equals(((MyApp) getActivity()).appData.getCurrent_plan_id())){
            appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.you_already_own_this_plan),"error",false);
        }else{
            ((MyApp) getActivity()).showFloatingButton = false;
            ((MyApp) getActivity()).openPopUp(getResources().getString(R.string.my_cart));
            LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);
            // The cart layout is inflated into the activity's popup container and kept in
            // admin_popup_cart, which validateForm, afterOpenPayment and useDiffCard read later.
            admin_popup_cart = (LinearLayout) myInflater.inflate(R.layout.admin_popup_cart, popupData, true);

            // Without a saved payment method token the new-card form is shown; otherwise a label
            // names the saved card by its last digits, replacing ##credit_card## in the string.
            if(appHelpers.isNullOrEmpty(((MyApp)getActivity()).appData.getBiz_paymentMethodToken())){
                admin_popup_cart.findViewById(R.id.ccWrapper).setVisibility(View.VISIBLE);
            }else{
                admin_popup_cart.findViewById(R.id.ccExistWrapper).setVisibility(View.VISIBLE);
                ((TextView)admin_popup_cart.findViewById(R.id.existingCCLabel)).setText(getResources().getString(R.string.charge_existing_cc).replace("##credit_card##",((MyApp)getActivity()).appData.getBiz_cc_last_digits()));
            }

            ((TextView)admin_popup_cart.findViewById(R.id.planName)).setText(clickedPlan.getPlan_name());
            ((TextView)admin_popup_cart.findViewById(R.id.planCurrency)).setText(((MyApp) getActivity()).appData.getBilling_symbol());
            ((TextView)admin_popup_cart.findViewById(R.id.planTotalPrice)).setText(String.format(Locale.ENGLISH,"%.2f",Float.parseFloat(clickedPlan.getPlan_price())));

            ((TextView)admin_popup_cart.findViewById(R.id.planPrice)).setText(String.format("%s%s%s", ((MyApp) getActivity()).appData.getBilling_symbol(),clickedPlan.getPlan_price(),String.format(" / %s",clickedPlan.is_annual()?getResources().getString(R.string.year).toLowerCase():getResources().getString(R.string.month).toLowerCase())));
            ((TextView)admin_popup_cart.findViewById(R.id.planSubTitle)).setText(clickedPlan.is_annual()?getResources().getString(R.string.billed_annually):getResources().getString(R.string.billed_monthly));

            ((ScrollViewExt) admin_popup_cart.findViewById(R.id.popupScroll)).setScrollViewListener(this);

            // The popup has its own header shade, toggled from onScrollChanged by the popupScroll
            // id.
            popupShade = (ImageView) admin_popup_cart.findViewById(R.id.header_shade);

            ((LinearLayout)admin_popup_cart.findViewById(R.id.btnMakePurchase)).setOnClickListener(this);
            admin_popup_cart.findViewById(R.id.use_other_card).setOnClickListener(this);

            final EditText expirationDate = (EditText) admin_popup_cart.findViewById(R.id.expirationDate);

            final EditText nameOnCard = (EditText) admin_popup_cart.findViewById(R.id.nameOnCard);
            final EditText creditCardNumber = (EditText) admin_popup_cart.findViewById(R.id.creditCardNumber);
            final EditText cvv = (EditText) admin_popup_cart.findViewById(R.id.cvv);

            // Each card field turns its parent LinearLayout blue while focused and gray after;
            // validateForm later paints the same parent red on error.
            nameOnCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        ((LinearLayout)v.getParent()).setBackgroundResource(R.drawable.rounded_blue_background);
                    }else{
                        ((LinearLayout)v.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
                    }
                }
            });

            creditCardNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        ((LinearLayout)v.getParent()).setBackgroundResource(R.drawable.rounded_blue_background);
                    }else{
                        ((LinearLayout)v.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
                    }
                }
            });

            expirationDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        ((LinearLayout)v.getParent()).setBackgroundResource(R.drawable.rounded_blue_background);
                    }else{
                        ((LinearLayout)v.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
                    }
                }
            });

            cvv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        ((LinearLayout)v.getParent()).setBackgroundResource(R.drawable.rounded_blue_background);
                    }else{
                        ((LinearLayout)v.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
                    }
                }
            });

            // The expiry watcher forces an MM/YY shape as the user types, rewriting the field
            // inside afterTextChanged; each setText re-enters this watcher, so every branch must
            // leave text the next call will not rewrite again.
            expirationDate.setHint("MM/YY");
            expirationDate.setHintTextColor(ContextCompat.getColor(getContext(),R.color.purchacePlaceHolder));
            expirationDate.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {}

                public void afterTextChanged(Editable e) {
                    String text = e.toString();
                    // Two digits just typed after text without a slash: a month up to 12 gets a
                    // slash appended (typing "1" then "2" gives "12/"); a larger value such as
                    // "13" drops its last digit, back to "1".
                    if (e.length() == 2 && !mLastInput.endsWith("/")) {
                        int month = Integer.parseInt(text);
                        if (month <= 12) {
                            expirationDate.setText(String.format("%s/",expirationDate.getText().toString()));
                            expirationDate.setSelection(expirationDate.getText().toString().length());
                        } else {
                            expirationDate.getText().delete(e.length() - 1, e.length());
                        }
                    } else if (e.length() == 2 && mLastInput.endsWith("/")) {
                        expirationDate.setText(expirationDate.getText().delete(e.length() - 1, e.length()).toString());
                        expirationDate.setSelection(expirationDate.getText().toString().length());
                    } else if (e.length() == 1) {
                        int month = Integer.parseInt(text);
                        if (month > 1) {text = "0"+expirationDate.getText().toString()+"/";expirationDate.setText(text);}
                        expirationDate.setSelection(expirationDate.getText().toString().length());
                    } else if (e.length() == 5) {
                        // Five characters form a full MM/YY; strict parsing yields the first day
                        // of that month, and a date before now loses its last digit. For example,
                        // "01/20" becomes "01/2". A month that is this month is also before now by
                        // this test.
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/yy", Locale.getDefault());
                        sdf.setLenient(false);
                        try {
                            Date date = sdf.parse(text);
                            if(date.before(new Date())){
                                expirationDate.setText(expirationDate.getText().delete(e.length() - 1, e.length()).toString());
                                expirationDate.setSelection(expirationDate.getText().toString().length());
                            }
                        }catch (Exception ex){ex.printStackTrace();}
                    }
                    // Updated after every edit, including the nested calls caused by setText, so
                    // it always holds the latest field text.
                    mLastInput=expirationDate.getText().toString();
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {}
            });
        }
    }

    /**
     * Field checks run only when the new-card form is visible; paying with the saved card skips
     * them and builds the order directly.
     */
    private void validateForm(){
        String message = getResources().getString(R.string.fill_required_fields);
        boolean valid = true;

        EditText creditCardNumber = (EditText) admin_popup_cart.findViewById(R.id.creditCardNumber);
        EditText nameOnCard = (EditText) admin_popup_cart.findViewById(R.id.nameOnCard);
        EditText expirationDate = (EditText) admin_popup_cart.findViewById(R.id.expirationDate);
        EditText cvv = (EditText) admin_popup_cart.findViewById(R.id.cvv);

        if(admin_popup_cart.findViewById(R.id.ccWrapper).getVisibility()==View.VISIBLE){

            // Each failing field's parent turns red and passing ones turn gray, so every field is
            // rechecked and repainted on each attempt.
            if(nameOnCard.getText().toString().trim().length()<4){
                ((LinearLayout)nameOnCard.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
                valid = false;
            }else{
                ((LinearLayout)nameOnCard.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
            }

            // A card number failure replaces the generic fill-fields message with the wrong-card
            // message; other failures keep the generic one.
            if(creditCardNumber.getText().toString().trim().length()<4||!CCUtils.validCC(creditCardNumber.getText().toString())){
                message = getResources().getString(R.string.wrong_cc);
                ((LinearLayout)creditCardNumber.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
                valid = false;
            }else{
                ((LinearLayout)creditCardNumber.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
            }

            // Five characters is the full MM/YY form that the expiry watcher builds.
            if(expirationDate.getText().toString().trim().length()<5){
                ((LinearLayout)expirationDate.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
                valid = false;
            }else{
                ((LinearLayout)expirationDate.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
            }

            if(cvv.getText().toString().trim().length()<3){
                ((LinearLayout)cvv.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
                valid = false;
            }else{
                ((LinearLayout)cvv.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
            }
        }


        if (!valid) {
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),message,"error",false);
        }else{

            // The card number field exists in the cart layout even when the saved card is used, so
            // its window token is available for closing the keyboard.
            appHelpers.closeKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE),creditCardNumber.getWindowToken());

            // A fresh order per attempt; shipping is zero and empty, and the app id serves as both
            // customer or business id and additional details.
            order = new PTOrderObject();

            order.setCustName(nameOnCard.getText().toString().trim());
            order.setCustEmail(appHelpers.getSession("AdminEmail",getContext()));
            order.setCustPhone(((MyApp)getActivity()).appData.getBiz_phone1());
            order.setTotal(clickedPlan.getPlan_price());
            order.setCurrency(((MyApp)getActivity()).appData.getBilling_currency());
            order.setSippingPrice("0");
            order.setShippingTypeName("");
            order.setCustOrBizId(((MyApp)getActivity()).appData.getAppId());
            order.setAdditionalDetails(((MyApp)getActivity()).appData.getAppId());
            order.setIp(((MyApp)getActivity()).deviceIP);

            // The order carries one product line, the plan itself, with quantity 1 and its price
            // formatted to two decimals in both price fields.
            ArrayList<PTProductObject> paypalProducts = new ArrayList<>();
            PTProductObject product = new PTProductObject();
            product.setProductName(String.format("%s %s",clickedPlan.getPlan_name(),clickedPlan.is_annual()?getResources().getString(R.string.billed_annually):getResources().getString(R.string.billed_monthly)));
            product.setQuantity("1");
            product.setPrice(String.format(Locale.ENGLISH,"%.2f",Float.parseFloat(clickedPlan.getPlan_price())));
            product.setTotalPrice(String.format(Locale.ENGLISH,"%.2f",Float.parseFloat(clickedPlan.getPlan_price())));
            product.setItem_id(clickedPlan.getPlan_id());
            paypalProducts.add(product);
            order.setProductsObject(paypalProducts);

            // Starts the payment chain; nothing is charged until the invoice reply arrives in
            // getJSON.
            createInvoice();
        }
    }

    /**
     * Asks the server for an invoice for the clicked plan; the GET_INVOICE reply stores the
     * invoice id on the order and calls openPaymant.
     */
    private void createInvoice(){
        if(appHelpers.isOnline(getContext())){
            ((MyApp)getActivity()).showPB("");
            new apiClass(GET_INVOICE,this,getContext()).execute(String.format("%s/api/app_admin.php?action=%s&planID=%s&bizid=%s",
                    appHelpers.getSession("talnonorUrl",getContext()),"createInvoice",
                    clickedPlan.getPlan_id(),
                    ((MyApp)getActivity()).appData.getAppId()),
                    null);
        }else{
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.no_internet),"error");
        }
    }

    /**
     * Builds the open-payment XML from the order and posts it with the program id and key; the
     * OPEN_PAYMENT reply goes to afterOpenPayment.
     */
    private void openPaymant(){
        String openPaymentXml = zoozManager.getOpenPaymentData(order,((MyApp)getActivity()).appData.getName());
        if(appHelpers.isOnline(getContext())){
            ((MyApp)getActivity()).showPB("");
            new apiClass(OPEN_PAYMENT,this,getContext()).execute(String.format("%s/mobile/ZooZPaymentAPI",zoozServer),null,openPaymentXml,zoozProgramId,zoozProgramKey);
        }else{
            // When offline, an invoice that was already created is cancelled so it is not left
            // open.
            if(!appHelpers.isNullOrEmpty(order.getInvoiceID())){
                cancelInvoice();
            }
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.no_internet),"error");
        }
    }

    /**
     * A responseStatus of 0 keeps the chain going; any other status closes the progress bar,
     * cancels the invoice if one exists and shows the server's errorDescription.
     */
    private void afterOpenPayment(JSONObject mainJSONObj){
        try {

            // A null reply object or a missing key throws and is caught below, which only closes
            // the progress bar.
            if(mainJSONObj.getInt("responseStatus") ==0){
                JSONObject responseObject = mainJSONObj.getJSONObject("responseObject");
                order.setPaymentToken(responseObject.getString("paymentToken"));

                ((MyApp)getActivity()).showPB("");

                // The visible new-card form decides the branch: a new card is tokenized first
                // through ZoozPostExecute, while a saved card copies the stored token, type, last
                // digits and cvv straight into the order.
                if(admin_popup_cart.findViewById(R.id.ccWrapper).getVisibility() == View.VISIBLE ){
                    EditText creditCardNumber = (EditText) admin_popup_cart.findViewById(R.id.creditCardNumber);
                    EditText nameOnCard = (EditText) admin_popup_cart.findViewById(R.id.nameOnCard);
                    EditText expirationDate = (EditText) admin_popup_cart.findViewById(R.id.expirationDate);
                    EditText cvv = (EditText) admin_popup_cart.findViewById(R.id.cvv);

                    order.setCvv(cvv.getText().toString().trim());

                    ControllerConfiguration config = new ControllerConfiguration(zoozServer, zoozProgramId, order.getPaymentToken(), getContext());
                    String expirationDateFiled = expirationDate.getText().toString().trim();
                    // The validated expiry "MM/YY" splits into ["MM", "YY"], passed as month and
                    // year; a text without a slash would have only one element here.
                    String[] expirationDatevalues = expirationDateFiled.split("/");
                    ClientPaymentMethodDetails clientPaymentMethodDetails = new ClientPaymentMethodDetails(nameOnCard.getText().toString().trim(),expirationDatevalues[0], expirationDatevalues[1],cvv.getText().toString().trim(),creditCardNumber.getText().toString().trim());
                    clientPaymentMethodDetails.setUserIdNumber(((MyApp)getActivity()).appData.getAppId());
                    AddPaymentMethod addPaymentMethod = new AddPaymentMethod(order.getPaymentToken(), appHelpers.getSession("AdminEmail",getContext()),null,clientPaymentMethodDetails,true,config);
                    // The tokenization reply comes to the three-argument getJSON with GET_TOKEN,
                    // which stores the card details on the order and calls makeSale.
                    new ZoozPostExecute(GET_TOKEN,this).execute(addPaymentMethod);
                }else{
                    order.setPaymentMethodToken(((MyApp)getActivity()).appData.getBiz_paymentMethodToken());
                    order.setPaymentMethodType(((MyApp)getActivity()).appData.getBiz_paymentMethodType());
                    order.setPaymentMethodLast4Digits(((MyApp)getActivity()).appData.getBiz_cc_last_digits());
                    order.setCvv(((MyApp)getActivity()).appData.getBiz_cvv());

                    makeSale();
                }
            }
            else{
                ((MyApp)getActivity()).closePB();
                if(!appHelpers.isNullOrEmpty(order.getInvoiceID())){
                    cancelInvoice();
                }
                appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),mainJSONObj.getJSONObject("responseObject").getString("errorDescription"),"error",false);
            }
        }catch (Exception e) {
            ((MyApp)getActivity()).closePB();
        }
    }

    /**
     * Posts the make-sale XML built from the order, which must by now hold the payment token and
     * payment method token; the MAKE_SALE reply goes to afterMakeSale.
     */
    private void makeSale(){
        String makeSaleXml = zoozManager.getMakeSaleData(order,((MyApp)getActivity()).appData.getAppId());
        if(appHelpers.isOnline(getContext())){
            ((MyApp)getActivity()).showPB("");
            new apiClass(MAKE_SALE,this,getContext()).execute(String.format("%s/mobile/ZooZPaymentAPI",zoozServer),null,makeSaleXml,zoozProgramId, zoozProgramKey);
        }else{
            if(!appHelpers.isNullOrEmpty(order.getInvoiceID())){
                cancelInvoice();
            }
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.no_internet),"error");
        }
    }

    private void afterMakeSale(JSONObject mainJSONObj){
        try {

            // On success the sale references are copied onto the order and the purchase is
            // recorded with the server under SET_PURCHASE.
            if(mainJSONObj.getInt("responseStatus") ==0){
                if(appHelpers.isOnline(getContext())){
                    ((MyApp)getActivity()).showPB("");
                    order.setProcessorReferenceId(mainJSONObj.getJSONObject("responseObject").getString("processorReferenceId"));
                    order.setCaptureCode(mainJSONObj.getJSONObject("responseObject").getString("captureCode"));
                    order.setReconciliationId(mainJSONObj.getJSONObject("responseObject").getString("reconciliationId"));
                    ((MyApp)getActivity()).appData.setBiz_paymentMethodToken(order.getPaymentMethodToken());

                    String setPurchaseXmlData = zoozManager.getSetPurchaseData(order);
                    // The app id and the purchase XML are passed as the extra request arguments.
                    new apiClass(SET_PURCHASE,this,getContext()).execute(String.format("%s/api/app_admin.php?action=%s&planID=%s&bizid=%s",appHelpers.getSession("talnonorUrl",getContext()),"setPurchasePlan",clickedPlan.getPlan_id(),((MyApp)getActivity()).appData.getAppId()),((MyApp)getActivity()).appData.getAppId(),setPurchaseXmlData);
                }else{
                    appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.no_internet),"error");
                }
            }else{
                ((MyApp)getActivity()).closePB();
                if(!appHelpers.isNullOrEmpty(order.getInvoiceID())){
                    cancelInvoice();
                }
                useDiffCard();
                appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),mainJSONObj.getJSONObject("responseObject").getString("errorDescription"),"error",false);
            }
        }catch (Exception e) {
            ((MyApp)getActivity()).closePB();
        }
    }

    /**
     * Fires only when online and sends no progress indicator; its CANCEL_INVOICE reply has no
     * branch in getJSON, so the result is not acted on.
     */
    private void cancelInvoice(){
        if(appHelpers.isOnline(getContext())){
            new apiClass(CANCEL_INVOICE,this,getContext()).execute(String.format("%s/api/app_admin.php?action=%s&invoiceID=%s",
                    appHelpers.getSession("talnonorUrl",getContext()),"cancelInvoice",
                    order.getInvoiceID()),
                    null);
        }
    }

    /**
     * Shows the new-card form and hides the saved-card label; validateForm and afterOpenPayment
     * check the form's visibility to decide which path to take.
     */
    private void useDiffCard(){
        admin_popup_cart.findViewById(R.id.ccWrapper).setVisibility(View.VISIBLE);
        admin_popup_cart.findViewById(R.id.ccExistWrapper).setVisibility(View.GONE);
    }

    public void openCancelation(){
        ((MyApp)getActivity()).openBlackPopup("",false);
        ((MyApp)getActivity()).showFloatingButton = false;
        LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);
        // This local view shadows the fragment's view field; the listeners below are attached to
        // the cancellation popup.
        LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.admin_popup_cancel_account, popupData, true);
        ((MyApp)getActivity()).hiddenPanel.findViewById(R.id.btnClosePopUp).setVisibility(View.GONE);
        ((MyApp)getActivity()).hiddenPanel.findViewById(R.id.btnOkPopUp).setVisibility(View.GONE);
        ImageView closeCancelation = (ImageView)view.findViewById(R.id.closeCancelation);
        appHelpers.changePngColor(closeCancelation,ContextCompat.getColor(getActivity(),R.color.white));
        closeCancelation.setOnClickListener(this);
        // Both calls set the same listener on the same close icon.
        view.findViewById(R.id.closeCancelation).setOnClickListener(this);
        LinearLayout submit = (LinearLayout) view.findViewById(R.id.btn_save_form);
        submit.setOnClickListener(this);
        submit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                // On release without focus the button is clicked programmatically; returning false
                // lets normal touch handling go on.
                if(arg1.getAction() == MotionEvent.ACTION_UP && !arg0.hasFocus()){
                    arg0.performClick();
                }

                return false;
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp)getActivity()).hideFinalLabel();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Independent checks, each matching one id; at most one can match, since ids differ.
        if(v.getId()==R.id.changePlanMonth){fillCart(true);}
        if(v.getId()==R.id.changePlanYear){fillCart(false);}
        if(v.getId()==R.id.btnMakePurchase){validateForm();}
        if(v.getId()==R.id.use_other_card){useDiffCard();}
        if(v.getId()==R.id.cancelButtonLayout){openCancelation();}
        if(v.getId()==R.id.closeCancelation){((MyApp)getActivity()).closePopUp();}
        // Sends the account cancel request with no confirmation step; the reply finishes the
        // activity.
        if(v.getId()==R.id.btn_save_form){
            new apiClass(CANCEL_PLANS,this,getContext()).execute(String.format("%s/api/app_admin.php?action=%s&bizid=%s",
                    appHelpers.getSession("talnonorUrl",getContext()),
                    "cancelPlan",
                    ((MyApp)getActivity()).appData.getAppId()),
                    null);
        }
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ",String.format("%s, %s, %s, %s",x,y,oldx,oldy));

        // Both scroll views report here; the id selects which header shade to show, and the shade
        // is shown whenever the view is scrolled away from the top.
        if(scrollView.getId()==R.id.mainScroll){
            if(y==0){
                hideShade();
            }else{
                displayShade();
            }
        }

        if(scrollView.getId()==R.id.popupScroll){
            if(y==0){
                hidePopupShade();
            }else{
                displayPopupShade();
            }
        }
    }

    @Override
    public void getJSON(int requestCode, String result) {

        // A server error for any request closes the progress bar and cancels an invoice already
        // created; order is checked for null because this can arrive before any purchase started.
        if(requestCode==SERVER_ERROR){
            ((MyApp)getActivity()).closePB();
            if(order != null && !appHelpers.isNullOrEmpty(order.getInvoiceID())){
                cancelInvoice();
            }
            appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.comunication_error),"error",false);
        }

        if(requestCode==GET_PLANS){
            ((MyApp)getActivity()).closePB();
            // A reply that is not valid JSON leaves mainJSONObj null, and setselectedPlan then
            // throws and only prints the error.
            JSONObject mainJSONObj = null;
            try {
                mainJSONObj = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            setselectedPlan(mainJSONObj);
        }

        if(requestCode==CANCEL_PLANS){
            appHelpers.showSnackBar(view,getResources().getString(R.string.account_canceled));
            // The activity is closed with the ICON_CHANGED result after a cancel.
            getActivity().setResult(MyApp.ICON_CHANGED, null);
            getActivity().finish();
        }

        // OPEN_PAYMENT and MAKE_SALE replies are parsed here and handed on; a parse failure passes
        // null, which the handlers catch and answer by closing the progress bar.
        if(requestCode==OPEN_PAYMENT){
            JSONObject mainJSONObj = null;

            try {
                mainJSONObj = new JSONObject(result);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            afterOpenPayment(mainJSONObj);
        }

        if(requestCode==MAKE_SALE){

            JSONObject mainJSONObj = null;

            try {
                mainJSONObj = new JSONObject(result);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            afterMakeSale(mainJSONObj);
        }

        // openPaymant runs even when parsing fails, in which case the order has no invoice id to
        // cancel later.
        if(requestCode==GET_INVOICE){
            try{
                JSONObject mainJSONObj = new JSONObject(result);
                order.setInvoiceID(mainJSONObj.getString("invoiceID"));
            }catch (JSONException e) {
                e.printStackTrace();
            }
            openPaymant();
        }

        // The purchase is recorded, so the card used is saved on appData for reuse, trial days are
        // set to "0", and the clicked plan becomes the current plan.
        if(requestCode==SET_PURCHASE){
            ((MyApp)getActivity()).closePB();
            ((MyApp)getActivity()).appData.setBiz_paymentMethodToken(order.getPaymentMethodToken());
            ((MyApp)getActivity()).appData.setBiz_paymentMethodType(order.getPaymentMethodType());
            ((MyApp)getActivity()).appData.setBiz_cc_last_digits(order.getPaymentMethodLast4Digits());
            ((MyApp)getActivity()).appData.setBiz_cvv(order.getCvv());
            ((MyApp)getActivity()).appData.setBiz_trial_days("0");

            // A current plan id of "0" means this is the first purchase: it closes the popup with
            // afterPurchaseNew and sends a purchase analytics event; a plan change closes it with
            // afterPurchase.
            if(((MyApp)getActivity()).appData.getCurrent_plan_id().equals("0")){
                ((MyApp)getActivity()).appData.setCurrent_plan_id(clickedPlan.getPlan_id());
                ((MyApp)getActivity()).appData.setCurrent_plan_group(clickedPlan.getPlan_group());
                ((MyApp)getActivity()).closePopUp("afterPurchaseNew");
                appHelpers.analyticsEvent("purchase",createdAppData.getAppId(),"User", String.format("Plan_%s",clickedPlan.getPlan_id()));
            }else{
                ((MyApp)getActivity()).appData.setCurrent_plan_id(clickedPlan.getPlan_id());
                ((MyApp)getActivity()).appData.setCurrent_plan_group(clickedPlan.getPlan_group());
                ((MyApp)getActivity()).closePopUp("afterPurchase");
            }

        }
    }

    /**
     * Callback for the card tokenization request sent from afterOpenPayment.
     */
    @Override
    public void getJSON(int resultCode, String message, AddPaymentMethodResponse zoozComplete) {

        // A tokenization error closes the progress bar, cancels the open invoice and shows the
        // message returned with the error.
        if (resultCode==SERVER_ERROR){
            ((MyApp)getActivity()).closePB();
            if(!appHelpers.isNullOrEmpty(order.getInvoiceID())){
                cancelInvoice();
            }
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), message,"error",false);
        }

        // The new card's token, type and last four digits go onto the order; makeSale sends them,
        // and the SET_PURCHASE reply later saves them on appData.
        if(resultCode==GET_TOKEN){
            order.setPaymentMethodToken(zoozComplete.getPaymentMethodToken());
            order.setPaymentMethodType(zoozComplete.getPaymentMethodType());
            order.setPaymentMethodLast4Digits(zoozComplete.getLastFourDigits());

            makeSale();
        }
    }
}
