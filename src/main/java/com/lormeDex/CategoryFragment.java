/*
 * Shows a searchable list of business sub-categories in the admin preview and records the one the
 * user taps before moving on to the next step. After a 400 ms delay the category prompt fades in,
 * and when that fade ends the search box appears and the list is either downloaded or rebuilt from
 * the copy already held. The download result arrives in getJSON, which parses it into
 * categoryObjectsArray and redraws through fillCategoryData, the same method the search box calls
 * on every edit. The chosen id is kept in the static extendAdminFragment.registerCategory, and the
 * save button only moves on to SelectorFragment once that id is non-empty.
 */
package com.lormeDex;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.SubCategoryData;
import com.talnonor.R;
import com.squareup.picasso.Picasso;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryFragment extends extendAdminFragment implements View.OnClickListener, apiClass.OnJsonComplete {

    EditText searchCategory;
    RelativeLayout searchTextWrapper;
    BizGridAdapter adapter;
    LinearLayout containerView;
    /**
     * Stays null until the first server response, so a later onCreateView on the same instance
     * reuses the list without a new request; an empty response still sets it to an empty, non-null
     * list.
     */
    ArrayList<SubCategoryData> categoryObjectsArray;
    PTAppData lastSelectedAppData;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater myInflater, final ViewGroup myViewGroup, Bundle savedInstanceState) {

        this.myInflater = myInflater;
        this.myViewGroup = myViewGroup;
        view = myInflater.inflate(R.layout.admin_preview_category_fragment, myViewGroup, false);

        super.onCreateView(myInflater,myViewGroup,savedInstanceState);

        view.findViewById(R.id.adminBackArrow).setOnClickListener(this);
        view.findViewById(R.id.btn_save_form).setOnClickListener(this);
        view.findViewById(R.id.btn_save_form).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));

        appHelpers.changePngColor((ImageView) view.findViewById(R.id.adminBackArrow), ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        searchCategory = view.findViewById(R.id.searchCategory);
        searchTextWrapper = view.findViewById(R.id.searchTextWrapper);
        // Clearing the selection here means the save button rejects the form until a row is tapped
        // in this view.
        registerCategory = "";
        appHelpers.changePngColor((ImageView) view.findViewById(R.id.crumb1), (ContextCompat.getColor(getContext(), R.color.market_light_gray_color)));
        appHelpers.changePngColor((ImageView) view.findViewById(R.id.crumb2), (ContextCompat.getColor(getContext(), R.color.adminBlueDark)));
        appHelpers.changePngColor((ImageView) view.findViewById(R.id.searchIcon), (ContextCompat.getColor(getContext(), R.color.adminBlueDark)));
        searchCategory.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.adminBlueDark), PorterDuff.Mode.SRC_IN);
        containerView = view.findViewById(R.id.containerView);
        final Animation rackAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
        Handler taskHandler = new Handler();

        final CategoryFragment self = this;
        // Because the Runnable fires 400 ms later, the listener set below is already attached when
        // the fade-in starts, so onAnimationEnd reliably runs.
        taskHandler.postDelayed(new Runnable() {

            public void run() {
                view.findViewById(R.id.whatTypeCategory).setVisibility(View.VISIBLE);
                view.findViewById(R.id.whatTypeCategory).startAnimation(rackAnimation);

            }

        }, 400);

        rackAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                final Animation rackAnimation1 = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
                searchTextWrapper.setVisibility(View.VISIBLE);
                searchTextWrapper.startAnimation(rackAnimation1);


                // Only the first display goes to the network; otherwise the held list is redrawn
                // unfiltered.
                if(categoryObjectsArray == null) {
                    if (appHelpers.isOnline(getContext())) {
                        apiClass task = new apiClass(GET_CATEGORY_LIST, self, getContext());
                        // The base address comes from the session value stored under talnonorUrl.
                        String getSubCatById = String.format("%s/api/get_subs.php?1=1", appHelpers.getSession("talnonorUrl", getContext()));

                        task.execute(getSubCatById, null);
                    } else {
                        // Offline, only an error toast is shown and no retry is scheduled here, so
                        // the list stays empty until the fragment's view is created again.
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");

                    }
                }
                else
                {
                    fillCategoryData("");
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Picasso.with(getContext()).load("file:///android_asset/graphics/admin_icon.png").into((ImageView) view.findViewById(R.id.adminIcon));
        ((TextView) view.findViewById(R.id.bobileText)).setTypeface(fontAvantGuard);

        searchCategory.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String searchString = editable.toString();
                // The query is lowercased here and each name is lowercased in fillCategoryData, so
                // the match ignores case.
                searchString = searchString.toLowerCase();
                fillCategoryData(searchString);
            }
        });


        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        return view;
    }

    /**
     * Rebuilds every row from categoryObjectsArray, keeping only names that contain searchString,
     * then toggles the empty-state view and closes the host's progress bar.
     */
    private void fillCategoryData(String searchString)
    {

        containerView.removeAllViews();
        // Any rebuild, including each keystroke in the search box, drops the current selection
        // because its highlighted row is discarded.
        registerCategory = "";

        if(categoryObjectsArray != null) {

            for (int i = 0; i < categoryObjectsArray.size(); i++) {

                SubCategoryData temCategoryData = categoryObjectsArray.get(i);

                // An empty query keeps every row; otherwise, for example, the query "caf" keeps
                // "Cafe" and "Coffee Cafe" but not "Bakery".
                if (searchString.isEmpty() || (!searchString.isEmpty() && temCategoryData.getSubCatName().toLowerCase().contains(searchString))) {

                    final View categoryView = myInflater.inflate(R.layout.admin_preview_category_element, myViewGroup, false);
                    // The tag lets the click handler read the row's own SubCategoryData instead of
                    // the loop variable.
                    categoryView.setTag(temCategoryData);
                    ((TextView) categoryView.findViewById(R.id.categoryNameText)).setText(temCategoryData.getSubCatName());
                    categoryView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // The id goes to a static field, so it is visible to other
                            // extendAdminFragment subclasses after this fragment is left.
                            extendAdminFragment.registerCategory = ((SubCategoryData) view.getTag()).getSubCatId();
                            // Every row is reset first so that at most one row is highlighted at a
                            // time.
                            unmarkSelectedCat();
                            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));
                            ((TextView) view.findViewById(R.id.categoryNameText)).setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        }
                    });

                    containerView.addView(categoryView);
                }
            }

        }

        // This also covers a null list and a search with no matches.
        if(containerView.getChildCount() == 0){
            view.findViewById(R.id.noCategory).setVisibility(View.VISIBLE);
        }
        else{
            view.findViewById(R.id.noCategory).setVisibility(View.GONE);
        }

        // Exceptions are swallowed so the list still shows if the host activity is not
        // AdminPreview.
        try {
            ((AdminPreview)getActivity()).closePB();

        } catch (Exception e){
        }

    }

    /**
     * Resets the background and text colour of every row in containerView; errors are ignored so a
     * tap never crashes on a missing text view.
     */
    private void unmarkSelectedCat(){

        try {
            for (int j = 0; j < containerView.getChildCount(); j++) {
                containerView.getChildAt(j).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                ((TextView) containerView.getChildAt(j).findViewById(R.id.categoryNameText)).setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
            }
        }catch(Exception e){
        }

    }

    @Override
    public void onDetach() {

        // Restores the resize mode replaced by ADJUST_PAN in onCreateView and keeps the keyboard
        // hidden for the next screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onDetach();
    }

    @Override
    public void onClick(View view){

        if(view.getId() == R.id.adminBackArrow){
            getActivity().getSupportFragmentManager().popBackStack();
        }

        if(view.getId() == R.id.btn_save_form){
            // The flag is set on every save tap, even one rejected below for lacking a selection.
            savedLocal = true;
            if(registerCategory.isEmpty()){
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_165),"error");
            }
            else {
                // Input mode and keyboard are reset before the transition so the next fragment
                // does not open with the keyboard up.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                appHelpers.closeKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), this.view.getWindowToken());
                appHelpers.analyticsEvent("business_type_next", "N/A", "User", "Click");
                ((AdminPreview) getActivity()).openFragment("SelectorFragment", true, R.anim.slide_in_left_animation, R.anim.slide_out_right_animation, R.anim.slide_in_right_animation, R.anim.slide_out_left_animation);
            }
        }

        // Runs for every click, after the back and save handling above.
        super.onClick(view);

    }

    @Override
    public void getJSON(int requestCode, String result) {
        if (requestCode == GET_CATEGORY_LIST) {

            ArrayList<SubCategoryData> categories = new ArrayList<>();

            // An empty body, "0" or "Not Found" (the last two in any case) skips parsing and
            // leaves an empty list.
            if(!result.equals("") && !result.equalsIgnoreCase("0") && !result.equalsIgnoreCase("Not Found")) {
                // On a parse error the catch keeps whatever rows were added before the failing
                // entry.
                try {
                    JSONObject jObject = new JSONObject(result);
                    JSONArray categoryArray = jObject.getJSONArray("rows");


                    for (int i = 0; i < categoryArray.length(); i++) {
                        JSONObject json = categoryArray.getJSONObject(i);
                        SubCategoryData subCat = new SubCategoryData();
                        subCat.setSubCatId(json.getString("sub_cat_id"));
                        subCat.setSubCatName(json.getString("sub_cat_name"));
                        categories.add(subCat);
                    }
                } catch (Exception e){
                }
            }

            // Assigned even when empty, so later views reuse this result instead of asking the
            // server again.
            categoryObjectsArray = categories;
            fillCategoryData("");

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        appHelpers.displayIntercome(view);
    }

    @Override
    public void onPause() {
        super.onPause();
        appHelpers.hideIntercome(view);
    }
}
