/*
 * Lets an admin browse the app's available visual themes in a two-column grid, narrow them with a
 * single filter, and apply one of them. onCreateView fires an unfiltered getThemes request, and
 * its GET_THEMES reply builds the grid and stores the color and style option lists that the filter
 * popup later turns into radio buttons. The filter popup's OK button sends a filtered request
 * whose reply replaces the grid contents. Tapping a theme opens a preview pager whose OK button
 * posts setTheme. All replies arrive through getJSON, which dispatches on the result code given to
 * apiClass.
 */
package com.lormeDex;

import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meldeto.ThemeAdapter;
import com.meldeto.ViewPagerAdapter;
import com.biz.dataManagement.PTBizThemeObject;
import com.biz.dataManagement.PTComboElement;
import com.models.appManager;
import com.talnonor.R;

import devTools.GRadioGroup;
import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by a MyApp activity, since nearly every lifecycle and callback path casts
 * getActivity() to it.
 */
public class SwitchStyleFragment extends extendAdminFragment implements View.OnClickListener, apiClass.OnJsonComplete {
    static int SINGLE_APP_RESULT=3;
    TextView txtInstallNumber;
    TextView txtPushNumber;
    TextView txtCouponNumber;
    ImageView arrow_category_img, arrow_style_img, arrow_colors_img;
    ThemeAdapter adapter;
    /**
     * Last applied filter: type code ("1" colors, "2" style, "3" category), element id and display
     * text. All three are empty when no filter is active, and they preset the popup each time it
     * reopens.
     */
    String selected_id = "", selected_type = "", selected_value = "";
    ScrollView filterCtegoryScroll,filterColorsScroll,filterStyleScroll;
    RectF oneRect,oneRectSpace;
    /**
     * Expand height for the filter sections in pixels; 0 means not yet measured, and once set it
     * is kept for the fragment's lifetime.
     */
    int animHeight=0;
    /**
     * Option lists taken from the unfiltered GET_THEMES reply and read when the filter popup is
     * built.
     */
    JSONArray colors,styles;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_style_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.switch_style));
        ((MyApp) getActivity()).hideOptionMenu();
        ((MyApp) getActivity()).mFilter.setVisible(true);
        ((MyApp) getActivity()).setIconColor(((MyApp) getActivity()).mFilter, R.color.adminFormBorder);
        ((MyApp) getActivity()).showFAB();

        // The first request is unfiltered, so its reply goes to fillThemes, which creates the
        // adapter that later filtered replies update.
        setSpaceHeight();
        getThemes("", "", GET_THEMES);

        ((MyApp) getActivity()).mFilter.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                ((MyApp) getActivity()).openBlackPopup("");
                // Every section's radio buttons go into this one group, and the OK handler reads a
                // single selected button from it; copying the saved type and id lets the group
                // restore the last applied choice.
                final GRadioGroup radioGroup = new GRadioGroup();
                radioGroup.selected_type = selected_type;
                radioGroup.selected_id = selected_id;
                LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);
                LayoutInflater inflater1 = LayoutInflater.from(getContext());
                LinearLayout filterLayout = (LinearLayout) inflater1.inflate(R.layout.admin_popup_theme_filter, popupData, true);
                final LinearLayout mainWrapper=(LinearLayout)filterLayout.findViewById(R.id.mainWrapper);
                final LinearLayout space=(LinearLayout)filterLayout.findViewById(R.id.space);
                final TextView sectedCategory = (TextView) filterLayout.findViewById(R.id.sectedCategory);
                final TextView sectedColors = (TextView) filterLayout.findViewById(R.id.sectedColors);
                final TextView sectedStyle = (TextView) filterLayout.findViewById(R.id.sectedStyle);

                // Shows the last applied value under the header of its own section only, keyed by
                // the same type codes that the tags below store.
                switch (selected_type) {
                    case "3":
                        sectedCategory.setText(selected_value);
                        break;
                    case "1":
                        sectedColors.setText(selected_value);
                        break;
                    case "2":
                        sectedStyle.setText(selected_value);
                        break;
                }


                // Clear all only resets the popup's labels and radio state; the saved selection
                // and the grid change only when OK is pressed.
                TextView clearAllButton = (TextView) filterLayout.findViewById(R.id.clearAllButton);
                clearAllButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sectedColors.setText("");
                        sectedStyle.setText("");
                        sectedCategory.setText("");
                        radioGroup.uncheckAll();
                    }
                });
                LinearLayout categoryData = (LinearLayout) filterLayout.findViewById(R.id.categoryData);
                filterCtegoryScroll=(ScrollView)filterLayout.findViewById(R.id.filterCtegoryScroll);
                LinearLayout filterCtegoryLayout = (LinearLayout) filterLayout.findViewById(R.id.filterCtegoryLayout);
                arrow_category_img=(ImageView)filterLayout.findViewById(R.id.arrow_category_img);
                appHelpers.changePngColor(arrow_category_img,ContextCompat.getColor(getActivity(),R.color.white));
                // Category options come from the local database, while colors and styles come from
                // the last server reply.
                ArrayList<PTComboElement> categoryList = appManager.getCategoryDataFromDB();
                for (PTComboElement category : categoryList) {
                    LinearLayout filterOne = (LinearLayout) inflater1.inflate(R.layout.admin_popup_theme_filter_element, null, true);
                    TextView filterText = (TextView) filterOne.findViewById(R.id.filterText);
                    filterText.setText(category.getValue());
                    RadioButton placeFilter = (RadioButton) filterOne.findViewById(R.id.radioFilter);
                    // Tag layout shared with the OK handler: index 0 is the type code string and
                    // index 1 is the PTComboElement, whose id becomes the filter_value.
                    ArrayList<Object> placeObject=new ArrayList<>();
                    placeObject.add("3");
                    placeObject.add(category);
                    placeFilter.setTag(placeObject);
                    radioGroup.addRadioButton(placeFilter);
                    categoryData.addView(filterOne);

                }
                filterCtegoryLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // measure the free height for the expand animation once
                        if(animHeight==0){
                            oneRect = appHelpers.calculeRectOnScreen(mainWrapper);
                            oneRectSpace = appHelpers.calculeRectOnScreen(space);
                            // Free space between the bottom of the popup content and the top of
                            // the spacer, e.g. a wrapper bottom of 400 and a spacer top of 1000
                            // give 600 px. It is measured on the first click because the views
                            // have positions only after layout.
                            animHeight=(int)(oneRectSpace.top-oneRect.bottom);
                        }
                        // Toggles this section: an open one collapses with its arrow rotated back
                        // to 0, and a closed one first closes the others so that at most one
                        // section is open.
                        if (filterCtegoryScroll.getVisibility() == View.VISIBLE) {
                            arrow_category_img.animate().rotation(0).start();
                            appHelpers.collapse(filterCtegoryScroll);
                        } else {
                            closeAllFilters();
                            arrow_category_img.animate().rotation(180).start();
                            appHelpers.expand(filterCtegoryScroll,animHeight);
                        }
                    }
                });

                LinearLayout colorsData = (LinearLayout) filterLayout.findViewById(R.id.colorsData);
                filterColorsScroll=(ScrollView)filterLayout.findViewById(R.id.filterColorsScroll);
                LinearLayout filterColorsLayout = (LinearLayout) filterLayout.findViewById(R.id.filterColorsLayout);
                arrow_colors_img=(ImageView)filterLayout.findViewById(R.id.arrow_colors_img);
                appHelpers.changePngColor(arrow_colors_img,ContextCompat.getColor(getActivity(),R.color.white));
                // Colors use the same JSON-to-element parser as styles, fed with the array saved
                // by fillThemes.
                ArrayList<PTComboElement> colorList = appManager.getStylesFromJson(colors);

                for (PTComboElement color : colorList) {
                    LinearLayout filterOne = (LinearLayout) inflater1.inflate(R.layout.admin_popup_theme_filter_element, null, true);
                    TextView filterText = (TextView) filterOne.findViewById(R.id.filterText);
                    filterText.setText(color.getValue());
                    RadioButton placeFilter = (RadioButton) filterOne.findViewById(R.id.radioFilter);
                    ArrayList<Object> placeObject=new ArrayList<>();
                    placeObject.add("1");
                    placeObject.add(color);
                    placeFilter.setTag(placeObject);
                    radioGroup.addRadioButton(placeFilter);
                    colorsData.addView(filterOne);
                }
                filterColorsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(animHeight==0){
                            oneRect = appHelpers.calculeRectOnScreen(mainWrapper);
                            oneRectSpace = appHelpers.calculeRectOnScreen(space);
                            animHeight=(int)(oneRectSpace.top-oneRect.bottom);
                        }
                        if (filterColorsScroll.getVisibility() == View.VISIBLE) {
                            arrow_colors_img.animate().rotation(0).start();
                            appHelpers.collapse(filterColorsScroll);
                        } else {
                            closeAllFilters();
                            arrow_colors_img.animate().rotation(180).start();
                            appHelpers.expand(filterColorsScroll,animHeight);
                        }
                    }
                });

                LinearLayout styleData = (LinearLayout) filterLayout.findViewById(R.id.styleData);
                filterStyleScroll=(ScrollView)filterLayout.findViewById(R.id.filterStyleScroll);
                LinearLayout filterStyleLayout = (LinearLayout) filterLayout.findViewById(R.id.filterStyleLayout);
                arrow_style_img=(ImageView)filterLayout.findViewById(R.id.arrow_style_img);
                appHelpers.changePngColor(arrow_style_img,ContextCompat.getColor(getActivity(),R.color.white));
                ArrayList<PTComboElement> styleList = appManager.getStylesFromJson(styles);
                for (PTComboElement style : styleList) {
                    LinearLayout filterOne = (LinearLayout) inflater1.inflate(R.layout.admin_popup_theme_filter_element, null, true);
                    TextView filterText = (TextView) filterOne.findViewById(R.id.filterText);
                    filterText.setText(style.getValue());
                    RadioButton placeFilter = (RadioButton) filterOne.findViewById(R.id.radioFilter);
                    ArrayList<Object> placeObject=new ArrayList<>();
                    placeObject.add("2");
                    placeObject.add(style);
                    placeFilter.setTag(placeObject);
                    radioGroup.addRadioButton(placeFilter);
                    styleData.addView(filterOne);
                }
                filterStyleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(animHeight==0){
                            oneRect = appHelpers.calculeRectOnScreen(mainWrapper);
                            oneRectSpace = appHelpers.calculeRectOnScreen(space);
                            animHeight=(int)(oneRectSpace.top-oneRect.bottom);
                        }
                        if (filterStyleScroll.getVisibility() == View.VISIBLE) {
                            arrow_style_img.animate().rotation(0).start();
                            appHelpers.collapse(filterStyleScroll);
                        } else {
                            closeAllFilters();
                            arrow_style_img.animate().rotation(180).start();
                            appHelpers.expand(filterStyleScroll,animHeight);
                        }
                    }
                });


                ImageView btnOkPopUp = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);
                btnOkPopUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a selection, a filtered request is sent and the popup stays open
                        // until fillThemesFilter closes it on reply; with none, the filter is
                        // reset, the full list is requested and the popup closes at once.
                        RadioButton selectedRadio = radioGroup.getSelectedRb();
                        if (selectedRadio != null) {
                            ArrayList<Object> placeObject= (ArrayList<Object>)selectedRadio.getTag();
                            // The request is sent before the fields are updated, but it reads the
                            // type and id straight from the tag, so the order does not affect it.
                            getThemes(placeObject.get(0).toString(),((PTComboElement)placeObject.get(1)).getId() , GET_THEMES_FILTER);
                            selected_type = placeObject.get(0).toString();
                            selected_id = ((PTComboElement)placeObject.get(1)).getId();
                            selected_value=((PTComboElement)placeObject.get(1)).getValue();

                        } else {
                            // Re-requesting with GET_THEMES sends the reply to fillThemes, which
                            // builds a new adapter rather than updating the current one.
                            getThemes("", "" , GET_THEMES);
                            selected_type = "";
                            selected_value="";
                            selected_id = "";
                            ((MyApp) getActivity()).closePopUp();
                        }
                    }
                });


                //set headers colors
                filterLayout.findViewById(R.id.categoryHeaderLayout).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
                filterLayout.findViewById(R.id.colorsHeaderLayout).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
                filterLayout.findViewById(R.id.styleHeaderLayout).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.adminBlueDark));


                // Returning false leaves the menu click marked as not consumed, so the platform
                // may handle it further.
                return false;
            }
        });

        return view;

    }


    /**
     * Resets the four layout images to their plain drawables, then highlights one by resource
     * name. For id "2" it resolves drawable layout_2_selected and view img2, so the id must match
     * an existing imgN view.
     */
    private void setSelectedLayout(String id) {
        //set all deselect
        ((ImageView) view.findViewById(R.id.img1)).setImageResource(R.drawable.layout_1);
        ((ImageView) view.findViewById(R.id.img2)).setImageResource(R.drawable.layout_2);
        ((ImageView) view.findViewById(R.id.img3)).setImageResource(R.drawable.layout_3);
        ((ImageView) view.findViewById(R.id.img4)).setImageResource(R.drawable.layout_4);

        int id_ = getResources().getIdentifier(
                String.format("layout_%s_selected", id),
                "drawable",
                getContext().getPackageName());


        int id__ = getResources().getIdentifier(
                String.format("img%s", id),
                "id",
                getContext().getPackageName());

        ((ImageView) view.findViewById(id__)).setImageResource(id_);
    }

    /**
     * Empty filterType and filterValue give the unfiltered list. The resultCode is handed to
     * apiClass and comes back in getJSON to choose the handler; when offline, only an error
     * message is shown and no request is made.
     */
    private void getThemes(String filterType, String filterValue, int resultCode) {
        if(appHelpers.isOnline(getContext())){
            ((MyApp) getActivity()).showPB("");
            // The base URL comes from the stored session value and the business id from the
            // activity's app data; filter values are inserted into the query string exactly as
            // given.
            new apiClass(resultCode, this, getContext()).execute(String.format(
                    "%s/api/app_admin.php?action=%s&bizid=%s&filter_type=%s&filter_value=%s", appHelpers.getSession("talnonorUrl", getContext()), "getThemes", ((MyApp) getActivity()).appData.getAppId(), filterType, filterValue), null);
        }else{
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet),"error");
        }
    }

    /**
     * Builds a new grid adapter from the reply and saves the color and style arrays for the filter
     * popup.
     */
    private void fillThemes(JSONObject json){
        ArrayList<PTBizThemeObject> bizGridObjectArrayList = new ArrayList<PTBizThemeObject>();
        // Any parse failure, including a null json when the reply was not valid JSON, is swallowed
        // inside this try, leaving an empty grid and the previous colors and styles untouched.
        try{
            bizGridObjectArrayList = appManager.getThemeData(json.getJSONArray("themes"));
            colors=json.getJSONArray("colors");
            styles=json.getJSONArray("styles");
        }catch(Exception e){}

        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.gridview);

        // The click listener opens a preview popup per theme; the long-click listener does
        // nothing.
        adapter = new ThemeAdapter(
                getActivity(),
                bizGridObjectArrayList,
                R.layout.layout_theme_image,
                new ThemeAdapter.OnItemClickListener() {
                    @Override public void onItemClick(final PTBizThemeObject item) {
                        ((MyApp) getActivity()).openBlackPopup("");
                        LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);
                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.admin_popup_theme, popupData, true);
                        ViewPager viewPager = (ViewPager) root.findViewById(R.id.pager);
                        viewPager.setPageMargin(30);
                        JSONArray imageArr=new JSONArray();
                        // Copies the preview images in reverse, so for images [a, b, c] the pager
                        // shows c, b, a.
                        for(int i=item.getPreviewImages().size()-1; i>=0;i--){
                            try {
                                imageArr.put(item.getPreviewImages().get(i));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ViewPagerAdapter adapter1 = new ViewPagerAdapter(getActivity(), imageArr, R.layout.featuread_category_item,"");                        viewPager.setAdapter(adapter1);
                        // This margin replaces the 30 px set just after inflation, so the earlier
                        // value never shows.
                        viewPager.setPageMargin(appHelpers.convertDpToPx(27));
                        viewPager.setClipChildren(false);

                        ImageView btnOkPopUp = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);
                        btnOkPopUp.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                if(appHelpers.isOnline(getContext())){
                                    ((MyApp) getActivity()).showPB("");
                                    // The reply returns with SET_THEMES, which records the new
                                    // theme on the app data and closes this preview popup.
                                    new apiClass(SET_THEMES, SwitchStyleFragment.this, getContext()).execute(String.format(
                                            "%s/api/app_admin.php?action=%s&bizid=%s&theme_id=%s", appHelpers.getSession("talnonorUrl", getContext()), "setTheme", ((MyApp) getActivity()).appData.getAppId(), item.getBiz_theme_id()), null);

                                }else{
                                    appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet),"error");
                                }
                            }
                        });




                    }
                },new ThemeAdapter.OnItemLongClickListener(){
            @Override public void onItemLongClick(PTBizThemeObject item) { }
        }
        );
        // Two columns; adapter.currentTheme is taken from the app data so the adapter can tell
        // which theme is already in use.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter.currentTheme=((MyApp) getActivity()).appData.getBiz_theme();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The shade shows only while the grid is scrolled away from its top.
                if(recyclerView.computeVerticalScrollOffset()==0){
                    hideShade();
                }else{
                    displayShade();
                }
            }
        });
    }
    /**
     * Needs the adapter that fillThemes created, so an unfiltered reply must have been handled
     * first. A parse failure leaves an empty list, which still replaces the grid contents before
     * the popup is closed.
     */
    private void fillThemesFilter(JSONObject json){
        ArrayList<PTBizThemeObject> bizGridObjectArrayList = new ArrayList<PTBizThemeObject>();
        try{
            bizGridObjectArrayList = appManager.getThemeData(json.getJSONArray("themes"));
        }catch(Exception e){}

        adapter.update(bizGridObjectArrayList);
        ((MyApp) getActivity()).closePopUp();
    }

    /**
     * Collapses every section that is currently visible and resets its arrow; it relies on the
     * popup having been built, since the scroll views and arrows are assigned there.
     */
    private void closeAllFilters(){
        if (filterCtegoryScroll.getVisibility() == View.VISIBLE) {
            arrow_category_img.animate().rotation(0).start();
            appHelpers.collapse(filterCtegoryScroll);
        }
        if (filterStyleScroll.getVisibility() == View.VISIBLE) {
            arrow_style_img.animate().rotation(0).start();
            appHelpers.collapse(filterStyleScroll);
        }
        if (filterColorsScroll.getVisibility() == View.VISIBLE) {
            arrow_colors_img.animate().rotation(0).start();
            appHelpers.collapse(filterColorsScroll);
        }
    }
    /**
     * Undoes the activity changes made in onCreateView: the title label, the option menu and the
     * filter menu item.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).showOptionMenu();
        ((MyApp) getActivity()).mFilter.setVisible(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }
    /**
     * Each handled code runs in its own if block; the progress indicator is closed first for every
     * reply.
     */
    @Override
    public void getJSON(int resultCode, String response) {
        ((MyApp) getActivity()).closePB();
        if(resultCode==SERVER_ERROR){
            appHelpers.mess(getActivity(),(ViewGroup) view.findViewById(R.id.custom_toast_layout_id),   getResources().getString(R.string.comunication_error),"error");
        }
        if(resultCode==GET_THEMES){
            // When parsing fails, json stays null and fillThemes gets null, which its own try
            // turns into an empty grid.
            JSONObject json=null;
            try {
                json = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            fillThemes(json);

        }
        if(resultCode==GET_THEMES_FILTER){
            JSONObject json=null;
            try {
                json = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            fillThemesFilter(json);

        }
        // Theme id and name are saved on the app data only if both keys parse, but the popup is
        // closed and the saved message shown either way.
        if(resultCode==SET_THEMES){
            try {
                JSONObject json = new JSONObject(response);
                ((MyApp) getActivity()).appData.setBiz_theme(json.getString("theme_id"));
                ((MyApp) getActivity()).appData.setBiz_theme_name(json.getString("theme_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ((MyApp) getActivity()).closePopUp("afterChangeTheme");
            appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved));
        }
    }
}
