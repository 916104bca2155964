/*
 * Shows the details of one class passed in the fragment arguments, then fetches its scheduled
 * dates from the server and builds one bookable card per date. startCard fills the header, the
 * duration and a collapsible description, then fires the dates request. getJSON receives that
 * reply under code 3 and hands the array to fillDates. A card's book button records the chosen
 * date and its views in fields and asks calendarManager to check availability. sendResponse then
 * either opens a booking popup for free classes or fills the cart and launches the purchase
 * screen, and onActivityResult finishes or cancels that purchase.
 */
package com.jaltaTix;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTCalendarClass;
import com.biz.dataManagement.PTCalendarClassDate;
import com.biz.dataManagement.PTMeetingObject;
import com.models.calendarManager;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Booking state is spread over fields because the click handler, sendResponse and onActivityResult
 * run at different times. A booking button must be clicked before the 608, 611 and 612 branches or
 * result code 6 read clickedCard and the place views.
 */
public class Class_Info_Fragment extends extendBaseFragment implements apiClass.OnJsonComplete, calendarManager.OnResponse {
    /**
     * Set once in onCreateView from the "card_data" argument; every later step reads class name,
     * capacity and price from it.
     */
    PTCalendarClass classData;
    myImageLoader imageLoader;
    /**
     * Starts true so the first layout pass can measure the description; from then on true means
     * the description is shown in full and false means it is clipped to four lines.
     */
    boolean expandable = true;
    /**
     * The date whose book button was pressed last; reused when the availability reply, the booking
     * reply and the purchase result arrive.
     */
    private PTCalendarClassDate clickedCard;
    private TextView placesLeftTB, placesLastLeft, placesButtonChoose;
    /**
     * Holds the taken slot count of the clicked date, not the free places; the 611 branch
     * increments it and subtracts it from the class capacity.
     */
    private int currPlacecLeft;
    /**
     * Built only in the 612 branch from the clicked date and class data, then placed in the cart.
     */
    private PTMeetingObject currentItem = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called first so the base class can prepare before the shared fields below are assigned.
        super.onCreateView(inflater,container,savedInstanceState);

        View view = inflater.inflate(R.layout.frame_class_full, container, false);
        // The base-class fields set here (mainLayout, myInflater, activity, db) are what startCard
        // and fillDates use to find views and inflate cards.
        mainLayout = view;
        myInflater = inflater;
        activity = (Activity) view.getContext();
        db = new dbUtils(getContext());

        showNested(false);

        // The top menu buttons and app bar hidden here are shown again in onDetach.
        hideTopMenuButtons();
        hideAppBar();

        // Throws if the fragment was created without arguments; the caller must supply a
        // PTCalendarClass under "card_data".
        classData = (PTCalendarClass) this.getArguments().getSerializable("card_data");

        // Runs before the view is returned, so the lookups inside work on the freshly inflated
        // tree rather than the attached one.
        startCard();
        return view;
    }

    public void startCard() {
        imageLoader = new myImageLoader(activity);
        // The two replaceAll calls turn escaped quotes back into plain ones, e.g. a name stored as
        // Yoga \'Flow\' is shown as Yoga 'Flow'; the same cleanup is applied to the header and
        // description.
        setMainLabel(String.format("%s", classData.getClass_name().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));

        TextView title = (TextView) mainLayout.findViewById(R.id.cardHeader);
        TextView durationLabel = (TextView) mainLayout.findViewById(R.id.durationLabel);
        TextView duration = (TextView) mainLayout.findViewById(R.id.durationText);
        TextView descriptionLabel = (TextView) mainLayout.findViewById(R.id.descriptionLabel);
        final TextView descriptionText = (TextView) mainLayout.findViewById(R.id.descriptionText);
        final TextView btnSeeMore = (TextView) mainLayout.findViewById(R.id.btnSeeMore);

        TextView datesHeader = (TextView) mainLayout.findViewById(R.id.datesHeader);

        final LinearLayout mainTransparentLayout = (LinearLayout) mainLayout.findViewById(R.id.main_transparent);
        final ScrollView mainScrollView = (ScrollView) mainLayout.findViewById(R.id.main_scroll);

        title.setText(classData.getClass_name().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        title.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        durationLabel.setText(getResources().getString(R.string.menu_label_444));
        durationLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // The duration must hold at least two colons, since indexes 0 to 2 are read below.
        String[] SliceClassDuration = classData.getClass_duration().split(":");

        // Each zero part is dropped and the rest are joined with their labels; for example
        // "1:30:0" gives "1 " plus label 381, then "30 " plus label 446, and nothing for the third
        // part, while "0:45:0" shows only the middle part.
        duration.setText(String.format("%s%s%s", SliceClassDuration[0].equals("0") ?
                        "" : String.format("%s %s ", SliceClassDuration[0],
                        getResources().getString(R.string.menu_label_381)),

                SliceClassDuration[1].equals("0") ? "" :
                        String.format("%s %s ", SliceClassDuration[1],
                                getResources().getString(R.string.menu_label_446)),

                SliceClassDuration[2].equals("0") ? "" :
                        String.format("%s %s", SliceClassDuration[2],
                                getResources().getString(R.string.menu_label_447))));

        duration.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        descriptionLabel.setText(getResources().getString(R.string.menu_label_120));

        descriptionLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        descriptionText.setText(
                classData.getClass_description().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        descriptionText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        btnSeeMore.setText(getResources().getString(R.string.menu_label_325));

        btnSeeMore.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        // Line count is only known after layout, so the check waits for the first global layout
        // pass.
        ViewTreeObserver vto = descriptionText.getViewTreeObserver();
        vto.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs once: the flag is cleared on the first pass whatever the line count.
                if (expandable) {
                    expandable = false;

                    int lineCount = descriptionText.getLineCount();

                    // With more than four lines the "see more" button appears and the text is
                    // clipped at once (zero duration); shorter text is left whole.
                    if (lineCount > 4) {
                        btnSeeMore.setVisibility(View.VISIBLE);

                        ObjectAnimator.ofInt(descriptionText, "maxLines", 4).setDuration(0).start();
                    }
                }

                // Removed after the first call so later layout passes, such as those caused by the
                // maxLines animation, do not rerun the check.
                descriptionText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

         // Toggles between full text (maxLines 999) and four lines with a short animation,
         // swapping the button label between labels 380 and 325 to match.
         btnSeeMore.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 if (!expandable) {
                     expandable = true;

                     ObjectAnimator animation = ObjectAnimator.ofInt(descriptionText, "maxLines" , 999);

                     animation.setDuration(100).start();

                     btnSeeMore.setText(getResources().getString(R.string.menu_label_380));

                 } else {
                     expandable = false;

                     ObjectAnimator animation = ObjectAnimator.ofInt(descriptionText, "maxLines" , 4);

                     animation.setDuration(100).start();

                     btnSeeMore.setText(getResources().getString(R.string.menu_label_325));
                 }
            }
        });

        datesHeader.setText(getResources().getString(R.string.menu_label_448));
        datesHeader.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // check if we have internet connection
        if (appHelpers.isOnline(getContext())) {
            ((extendLayouts) getActivity()).showPB(getResources().getString(R.string.menu_label_234));

            // Request code 3 is the one getJSON checks; the URL combines the session base address
            // stored as "talnonorUrl", the action "getClassesDates", the business id and this
            // class's record id, and the business id is also passed as a second parameter.
            new apiClass(3, this, getContext()).execute(
                    new String[]{String.format("%s/api/user_class.php?action=%s&bizid=%s&classId=%s",
                            appHelpers.getSession("talnonorUrl", getContext()),
                            "getClassesDates",
                            BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
                            classData.getRecordID()),
                            BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()});
        } else {
            ((extendLayouts) getActivity()).closePB();

            // prompt no internet ERROR
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.no_internet), "error");
        }

    }

    /**
     * Converts the reply into date objects with calendarManager and inflates one
     * class_date_selector card per date into datesWrapper; the progress bar opened in startCard is
     * closed at the end whether or not any date was found.
     */
    private void fillDates(JSONArray jsonArray) {
        ArrayList<PTCalendarClassDate> PtCalendarClassDates = calendarManager.getClassDatesFromJson(jsonArray, classData);

        LinearLayout datesWrapper = (LinearLayout) mainLayout.findViewById(R.id.datesWrapper);

        if (PtCalendarClassDates.size() > 0) {
            for (PTCalendarClassDate itemObj : PtCalendarClassDates) {
                View layoutItem = myInflater.inflate(R.layout.class_date_selector, datesWrapper, false);

                TextView txtDateFrom = (TextView) layoutItem.findViewById(R.id.txtDateFrom);
                TextView txtPlacesLeft = (TextView) layoutItem.findViewById(R.id.txtPlacesName);
                TextView txtWith = (TextView) layoutItem.findViewById(R.id.txtWith);
                TextView txtWithContent = (TextView) layoutItem.findViewById(R.id.txtWithContent);
                TextView txtName = (TextView) layoutItem.findViewById(R.id.txtName);
                TextView txtAddress = (TextView) layoutItem.findViewById(R.id.txtAddress);
                TextView txtAddressContent = (TextView) layoutItem.findViewById(R.id.txtAddressContent);
                ImageView employePic = (ImageView) layoutItem.findViewById(R.id.employeePic);
                TextView btnBook = (TextView) layoutItem.findViewById(R.id.btn_choose);
                TextView LastLeft = (TextView) layoutItem.findViewById(R.id.LastLeft);
                TextView namePTEmlpOyee = (TextView) layoutItem.findViewById(R.id.txtDateLabel);
                LinearLayout employeeBorder = (LinearLayout) layoutItem.findViewById(R.id.employeBorder);

                CardView cardView = (CardView) layoutItem.findViewById(R.id.card_view);

                namePTEmlpOyee.setText(String.format("%s:", getResources().getString(R.string.menu_label_210)));
                namePTEmlpOyee.setTextColor(appHelpers.transColor
                        (BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                txtWith.setText(String.format("%s:", getResources().getString(R.string.menu_label_209)));
                txtWith.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                txtWithContent.setText(itemObj.getEmployee_name());
                txtWithContent.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                txtName.setText(String.format("%s:",getResources().getString(R.string.menu_label_449)));
                txtName.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                // Date and times come as string timestamps parsed with Long.valueOf; a non-numeric
                // value would throw here and stop the loop.
                txtDateFrom.setText(String.format("%s, %s-%s",
                        appHelpers.getDateFromTimestamp(Long.valueOf(itemObj.getDate())),
                        appHelpers.getTimeFromTimestamp(Long.valueOf(itemObj.getStartTimeStamp())),
                        appHelpers.getTimeFromTimestamp(Long.valueOf(itemObj.getEndTimeStamp()))));
                txtDateFrom.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                cardView.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

                // The label first shows the server's places-left value, while the checks below use
                // their own figure from capacity minus taken slots.
                txtPlacesLeft.setText(String.format("%s %s",itemObj.getPlacesLeft(),
                        getResources().getString(R.string.menu_label_450)));
                txtPlacesLeft.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                // For example capacity 20 with 16 taken gives 4, so the "last places" line appears
                // with #number# replaced by 4; 20 taken gives 0 and the second check hides that
                // line and the button.
                int placesLeft = classData.getClass_total_positions() - itemObj.getTaken_slots();
                if (placesLeft <= 5) {
                    LastLeft.setVisibility(View.VISIBLE);

                    LastLeft.setText(getResources().getString(R.string.menu_label_451).replace("#number#",
                            String.valueOf(placesLeft)));
                }

                // Runs after the five-or-fewer check, so a full date ends with the warning hidden,
                // booking impossible and label 454 in place of the count.
                if (placesLeft <= 0) {
                    LastLeft.setVisibility(View.GONE);
                    btnBook.setVisibility(View.GONE);

                    txtPlacesLeft.setText(getResources().getString(R.string.menu_label_454));
                }

                // employee pic
                try {
                    if (!itemObj.getEmployee_pic().isEmpty()) {
                        imageLoader.DisplayImage(itemObj.getEmployee_pic(), activity,
                                employePic, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),
                                100, 100, false);
                    }

                    else
                        employePic.setImageResource(R.drawable.avatar);
                } catch (Exception e) {
                    if (e.getMessage() != null)
                        Log.e("error", e.getMessage());
                }

                // SRC_IN keeps the border's shape and replaces its color with the theme color, so
                // the ring follows the business theme.
                employeeBorder.getBackground().setColorFilter(appHelpers.transColor(BizInfo.BizProperty.
                        themeObject.getBiz_theme_color2()), PorterDuff.Mode.SRC_IN);

                 btnBook.setText(getResources().getString(R.string.menu_label_152));
                 btnBook.setTextColor(Color.parseColor
                         (BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

                // the booking button carries the date and the views to update after booking
                ArrayList<Object> tagData = new ArrayList<Object>();
                tagData.add(itemObj);
                tagData.add(txtPlacesLeft);
                tagData.add(LastLeft);
                btnBook.setTag(tagData);

                btnBook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<Object> moshe = (ArrayList<Object>) v.getTag();

                        calendarManager ClanInstance = new calendarManager(getActivity(), Class_Info_Fragment.this);

                        // These fields carry the selection forward so sendResponse and
                        // onActivityResult update the card that was actually clicked.
                        clickedCard = (PTCalendarClassDate) moshe.get(0);
                        placesLeftTB = (TextView) moshe.get(1);
                        placesLastLeft = (TextView) moshe.get(2);
                        placesButtonChoose = (TextView) v;

                        currPlacecLeft = clickedCard.getTaken_slots();

                        // Paid classes go through the 612 availability check only if the business
                        // accepts payments, otherwise a dialog with "askForMerchant" is shown;
                        // free classes go through check 608. sendResponse has a branch for each of
                        // these codes.
                        if (classData.getService_price() > 0) {
                            if (BizInfo.BizProperty.isAccept_payments()) {
                                ClanInstance.checkClassEvailble(clickedCard, 612);
                            } else
                                appHelpers.installDialog(getContext(), false, getActivity().getResources().getString(R.string.menu_label_330),
                                        getActivity().getResources().getString(R.string.menu_label_9), "", "askForMerchant");
                        } else {
                            ClanInstance.checkClassEvailble(clickedCard, 608);
                        }
                    }
                });

                // Each card is added only after its listener and tag are set, so it is never shown
                // without a working button.
                datesWrapper.addView(layoutItem);
            }
        }

        ((extendLayouts) getActivity()).closePB();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Restores the top menu buttons and app bar hidden in onCreateView once the fragment leaves
     * its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        showTopMenuButtons();
        showAppBar();
    }

    @Override
    public void getJSON(int requestCode, String responseString) {
        // Only the dates request uses code 3. If the reply is not a JSON array, the exception is
        // printed and fillDates receives null.
        if (requestCode == 3) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(responseString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            fillDates(jsonArray);
        }
    }

    @Override
    public void sendResponse(int requestCode, Object response) {
        // Code 609 hides the keyboard and closes the popup; code 610 only hides the keyboard.
        if (requestCode == 609) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            ((extendLayouts) getActivity()).closePopUp();
        }

        if (requestCode == 610) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // Code 611 closes the popup, then a reply with code "1" counts one more taken slot and
        // redraws the clicked card. For example capacity 10 with 9 taken becomes 10 taken and 0
        // left, so the warning and button are hidden.
        if (requestCode == 611) {
            ((extendLayouts) getActivity()).closePopUp();

            JSONObject jsonObject = (JSONObject) response;

            try {
                if (jsonObject.getString("code").equals("1")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.menu_label_225),
                            Toast.LENGTH_LONG).show();

                    currPlacecLeft++;

                    int placesLeft = classData.getClass_total_positions() - currPlacecLeft;

                    placesLeftTB.setText(String.format("%s %s",placesLeft,
                            getResources().getString(R.string.menu_label_450)));

                    if (placesLeft <= 5) {
                        placesLastLeft.setVisibility(View.VISIBLE);

                        placesLastLeft.setText(getResources().getString(R.string.menu_label_451).replace("#number#",
                                String.valueOf(placesLeft)));
                    }

                    if (placesLeft == 0) {
                        placesLastLeft.setVisibility(View.GONE);
                        placesButtonChoose.setVisibility(View.GONE);

                        placesLeftTB.setText(getResources().getString(R.string.menu_label_454));
                    }
                } else {
                    // Only "no_place" (label 221) and "already_exist" (label 453) produce a
                    // message; any other error text shows nothing, and a missing key lands in the
                    // JSONException catch.
                    if (jsonObject.getString("error").equals("no_place")) {
                        appHelpers.mess(getActivity(),
                                (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                getResources().getString(R.string.menu_label_221), "error", false);

                    }
                    if (jsonObject.getString("error").equals("already_exist")) {
                        appHelpers.mess(getActivity(),
                                (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                getResources().getString(R.string.menu_label_453), "error", false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Code 608 is the free-class availability reply: on success a black popup is opened and
        // filled with the booking form for the clicked date.
        if (requestCode == 608) {
            JSONObject jsonObject = (JSONObject) response;

            try {
                if (jsonObject.getString("code").equals("1")) {

                    // open black popup here
                    ((extendLayouts) getActivity()).openBlackPopup("");

                    LinearLayout popupDataLayout = (LinearLayout) getActivity().findViewById(R.id.popupData);
                    // Inflating with attachToRoot true returns popupDataLayout itself, which is
                    // why the result can be cast to LinearLayout and passed on as the container.
                    LinearLayout dialogContainer = (LinearLayout) LayoutInflater.from(getContext()).
                            inflate(R.layout.app_details, popupDataLayout, true);

                    new calendarManager(getActivity(), this).fillSetClass(dialogContainer, clickedCard);
                } else {
                    if (jsonObject.getString("error").equals("no_place")) {
                        appHelpers.mess(getActivity(),
                                (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                getResources().getString(R.string.menu_label_221), "error", false);

                    }
                    if (jsonObject.getString("error").equals("already_exist")) {
                        appHelpers.mess(getActivity(),
                                (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                getResources().getString(R.string.menu_label_453), "error", false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Code 612 is the paid-class availability reply: on success the clicked date becomes the
        // only item in the cart and the purchase screen is opened.
        if (requestCode == 612) {
            JSONObject jsonObject = (JSONObject) response;

            try {
                if (jsonObject.getString("code").equals("1")) {
                    currentItem = new PTMeetingObject();

                    currentItem.setEmployeName(clickedCard.getEmployee_name());
                    // The service id is stored as both meeting id and meeting type id, while the
                    // picture and price come from the class rather than the date.
                    currentItem.setMeetingId(clickedCard.getService_id());
                    currentItem.setMeetingTypeName(clickedCard.getClass_name());
                    currentItem.setStartTimeStamp(clickedCard.getStartTimeStamp());
                    currentItem.setEndTimeStamp(clickedCard.getEndTimeStamp());
                    currentItem.setEmployeId(clickedCard.getEmployee_id());
                    currentItem.setMeetingTypeId(clickedCard.getService_id());
                    currentItem.setEmployePic(classData.getEmployee_pic());
                    currentItem.setPrice(classData.getService_price());

                    // init the order object
                    new OrderObject(getContext());
                    OrderObject.fillProductMeeting(currentItem);

                    // clear order list
                    OrderObject.clearCart();

                    // add current meeting to basket
                    OrderObject.addToCart();
                    // update cart icon
                    ((extendLayouts) getActivity()).updateCartIcon();
                    ((extendLayouts) getActivity()).restoreHeader = false;

                    // open purchase pop up
                    Intent myIntent = new Intent(getContext(), ActionPopUp.class);
                    Bundle data = new Bundle();

                    data.putString("Label", getResources().getString(R.string.menu_label_240));

                    data.putString("Layout", "purchase");

                    myIntent.putExtras(data);

                    // Request code 1 starts the purchase screen; its outcome comes back through
                    // onActivityResult, which checks only the result code.
                    startActivityForResult(myIntent, 1);
                    getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                } else {
                    if (jsonObject.getString("error").equals("no_place")) {
                        appHelpers.mess(getActivity(),
                                (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                getResources().getString(R.string.menu_label_221), "error", false);

                    }
                    if (jsonObject.getString("error").equals("already_exist")) {
                        appHelpers.mess(getActivity(),
                                (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                getResources().getString(R.string.menu_label_453), "error", false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 5 empties the cart and refreshes the cart icon.
        if (resultCode == 5){
            // clear current cart
            new OrderObject(getContext());
            OrderObject.clearCart();

            // update cart icon
            ((extendLayouts) getActivity()).updateCartIcon();
        }

        // Result code 6 refreshes the cart icon and registers clickedCard on the server, so it
        // depends on a booking button having been pressed earlier.
        if (resultCode == 6) {
            // add class to user

            // update cart icon
            ((extendLayouts) getActivity()).updateCartIcon();

            // set class on server
            new calendarManager(getActivity(), this).setClassOnServer(clickedCard,
                    "");
        }
    }
}
