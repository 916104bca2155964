/*
 * Shows an admin screen for editing one product, split into a details tab and an options tab that
 * lists the product's attributes. The details tab is built and saved through inherited form
 * helpers, and its server reply comes back through getJSON. Attributes are added or edited in a
 * popup owned by the activity: rows of values are built there, then checked and packed into JSON
 * by saveAttribute and sent through shopManager. The reply reaches getResponse under
 * SAVE_ATTRIBUTES, and fillList merges it into attrebutesData, the list the adapter also holds. A
 * product whose record id is "0" keeps the options tab disabled until the first details save
 * returns a new id.
 */
package com.lormeDex;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.meldeto.AttributesAdapter;
import com.meldeto.formSpinnerAdapter;
import com.biz.dataManagement.AttributeObject;
import com.biz.dataManagement.PTComboElement;
import com.biz.dataManagement.PTCustomer;
import com.biz.dataManagement.PTField;
import com.biz.dataManagement.PTProductObject;
import com.biz.dataManagement.ValueObject;
import com.global.TalnonorApplication;
import com.global.ScrollViewListener;
import com.models.appManager;
import com.models.shopManager;
import com.talnonor.R;
import com.rarepebble.colorpicker.ColorPickerView;

import devTools.appHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

import user.userData;

/**
 * Every activity call here casts getActivity() to MyApp, so the fragment must be hosted by that
 * activity. Clicks on the add-attribute and save buttons arrive through onClick, the stats scroll
 * view reports through onScrollChanged, and shopManager replies arrive through getResponse.
 */
public class ProductFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener, shopManager.OnTaskComplete{

    /**
     * Read from the "product_data" argument in onCreateView. A record id of "0" marks a product
     * not yet saved, and getJSON replaces it with the id the server returns.
     */
    PTProductObject product;

    TabHost host;
    String lastDateID;

    private String mainLabel;
    private boolean statsLoaded;

    private ImageView appIcon;
    private ImageView dot0;
    private ImageView dot1;
    private float lastX;
    private TextView prevDate;
    private TextView prevTime;
    private ViewFlipper viewFlipper;
    boolean expandable = false;

    /**
     * getResponse sends replies carrying this task key to fillList; key 0 is handled separately as
     * an error string.
     */
    private static final int SAVE_ATTRIBUTES = 7;
    /**
     * The adapter is given this same list instance, so fillList changes entries in place or
     * appends, then calls notifyDataSetChanged instead of building a new adapter.
     */
    ArrayList<AttributeObject> attrebutesData;
    AttributesAdapter adapterAttributes = null;
    RecyclerView list;

    // add attribute
    LinearLayout admin_popup_text;
    /**
     * Scrolled toward its bottom whenever a new value row is appended in the popup.
     */
    ScrollView attributeScroll;
    Spinner spinnerBox;

    // attributes options
    LinearLayout optionsList;

    /**
     * Index of the selected tab: 0 is details and 1 is options. Because it is a field, a rebuilt
     * view reopens the tab shown last, and saveButtonStatus reads it to decide whether the save
     * bar shows.
     */
    int lastTab = 0;

    // form vars
    private String workingOn = "";

    // if it is an update
    boolean attributeIsUpdate;

    // last clicked attribute
    private int lastPosition;
    /**
     * Together with lastPosition, set by the adapter's click callback; fillList uses lastPosition
     * to find the entry to overwrite after an update.
     */
    private AttributeObject lastItem;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup myViewGroup, Bundle savedInstanceState) {
        // The inherited view and myViewGroup fields are assigned before super.onCreateView runs
        // with the same arguments.
        view = inflater.inflate(R.layout.admin_preview_product_fragment, myViewGroup, false);
        this.myViewGroup = myViewGroup;
        super.onCreateView(inflater, myViewGroup, savedInstanceState);

        Bundle args = getArguments();
        // getArguments() must be non-null and hold a PTProductObject under "product_data", or the
        // cast or the following getRecordId call fails.
        product  = (PTProductObject) args.getSerializable("product_data");

        // set the header of the page
        if (product.getRecordId().equals("0")) {
            ((MyApp) getActivity()).setInnerFragmetUI(false, true);
            ((MyApp) getActivity()).showFinalLabel(args.getString("title"));
        } else {
            ((MyApp) getActivity()).setInnerFragmetUI(false, true);
            ((MyApp) getActivity()).showFinalLabel(product.getProductName());
        }


        setSpaceHeight();
        ((MyApp) getActivity()).mAdd.setVisible(false);
        ((MyApp) getActivity()).hideFAB();

        // tab host
        host = (TabHost)  view.findViewById(R.id.tabHost);
        // A TabHost that is not inside a TabActivity must have setup() called before any addTab.
        host.setup();

        // tab spec details
        TabHost.TabSpec spec1 = host.newTabSpec("details");
        spec1.setContent(R.id.tabDetails);
        spec1.setIndicator(getTabIndicator(getResources().getString(R.string.menu_label_397)));
        host.addTab(spec1);

        // tab spec attributes
        TabHost.TabSpec spec2 = host.newTabSpec("options");
        spec2.setContent(R.id.tabOptions);
        spec2.setIndicator(getTabIndicator(getResources().getString(R.string.more_options)));
        host.addTab(spec2);

        // Each tab change records the new index, clears the inherited savedLocal flag and re-runs
        // saveButtonStatus, which also recolors the tabs.
        host.setOnTabChangedListener(new TabHost.OnTabChangeListener(){

            @Override
            public void onTabChanged(String tabId) {
                lastTab = host.getCurrentTab();
                savedLocal = false;
                saveButtonStatus();
            }
        });
        // TabHost ignores setCurrentTab for the tab already selected, so when lastTab is 0 no
        // change event fires; the direct saveButtonStatus call below covers that case.
        host.setCurrentTab(lastTab);
        saveButtonStatus();

        // Scrolling this view calls onScrollChanged, which toggles the shade and collapses or
        // expands the header.
        ScrollViewExt sv = (ScrollViewExt) view.findViewById(R.id.statsScroll);
        sv.setScrollViewListener(this);

        ((MyApp) getActivity()).formeSaved = false;
        // Fills both tabs once the tab host exists, since fillDetails disables the second tab for
        // new products.
        fillData();
        ((MyApp) getActivity()).displayIconAndLabel(false);

        // The add-attribute button is routed to onClick, which opens the popup with a blank
        // AttributeObject.
        LinearLayout btnAddAttribute = (LinearLayout)  view.findViewById(R.id.addNewInnerLayout);
        btnAddAttribute.setOnClickListener(this);

        return view;
    }

    /**
     * On the options tab (index 1) the form save bar is hidden, because attributes are saved from
     * the popup's OK button; any other index shows the bar.
     */
    private void saveButtonStatus() {
        if (lastTab == 1) {
            hideSaveButton();
        } else {
            showSaveButton();
        }

        SetTabColors();
    }

    /**
     * First dims every tab and clears its indicator (color 0 is fully transparent), then
     * highlights only the current tab. The reset pass is what removes the highlight from the tab
     * selected before.
     */
    private void SetTabColors() {
        for (int i = 0; i < host.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) host.getTabWidget().getChildAt(i).findViewById(R.id.textView);
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
            tv.setAlpha(.4f);

            LinearLayout indicator = (LinearLayout) host.getTabWidget().getChildAt(i).findViewById(R.id.indicator);
            indicator.setBackgroundColor(0);
        }
        TextView tv = (TextView) host.getCurrentTabView().findViewById(R.id.textView);
        tv.setAlpha(1.0f);
        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));
        LinearLayout indicator = (LinearLayout) host.getCurrentTabView().findViewById(R.id.indicator);
        indicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));
    }

    /**
     * Each indicator is sized to half of userData.screenWidth, which matches the two tabs added in
     * onCreateView.
     */
    private View getTabIndicator(String title) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View tabView = inflater.inflate(R.layout.tab_layout_no_img, myViewGroup, false);
        ((FrameLayout.LayoutParams) tabView.getLayoutParams()).width = userData.screenWidth / 2;
        TextView tv = (TextView) tabView.findViewById(R.id.textView);
        tv.setTypeface(fontOpenSansSemiBold);
        tv.setText(title);
        return tabView;
    }

    private void fillData() {
        LinearLayout saveFormBtn = (LinearLayout) view.findViewById(R.id.btn_save_form);
        saveFormBtn.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.adminBlueDark));

        saveFormBtn.setOnClickListener(this);

        // On ACTION_UP, a button that does not yet have focus is clicked directly; returning false
        // still lets the view's normal touch handling run.
        saveFormBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (v.hasFocus() == false) {
                        v.performClick();
                    }
                }
                return false;
            }
        });
        // fillDetails sets workingOnForm, which getJSON checks before it handles any reply.
        fillDetails();
        fillAttributes();
    }

    private void fillDetails() {
        // Both are inherited fields: workingOnForm selects the branch in getJSON, and saveAction
        // names the server action for the details form.
        workingOnForm = "productDetails";
        saveAction = "setProductDetails";

        LinearLayout fillForm  = (LinearLayout) view.findViewById(R.id.tabHomeContent);
        fillFormUi(product, fillForm);

        // A new product shows "next" on the save button, and the options tab stays disabled until
        // getJSON receives the new record id.
        if (product.getRecordId().equals("0")) {
            TextView saveText = (TextView) view.findViewById(R.id.saveText);
            saveText.setText(getResources().getString(R.string.next));
            host.getTabWidget().getChildTabViewAt(1).setEnabled(false);
        }
    }

    private void fillAttributes() {

        attrebutesData = product.getAttrebutes();
        // The adapter reports clicks with a mode string; position -1 means the adapter is
        // reporting an error, and mode then holds a string resource name.
        adapterAttributes = new AttributesAdapter(getActivity(), attrebutesData, R.layout.attributes_admin_selector, new AttributesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(AttributeObject item, int position, String mode) {
                if (position == -1) {
                    // Converts the mode text to a string resource id by name, so the adapter can
                    // choose the error message without holding resource ids.
                    int resID = getActivity().getResources().getIdentifier(mode, "string", getActivity().getPackageName());
                    appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(resID), "error", false);
                } else {
                    lastItem = item;
                    lastPosition = position;
                    // Only "deleted" and "editAttribute" lead to further action; any other mode
                    // just records the clicked item and position.
                    if (mode.equals("deleted")) {
                        appHelpers.showSnackBar(view, getResources().getString(R.string.attribute_deleted));
                    }
                    if (mode.equals("editAttribute")) {
                        addEditAttribute(item);
                    }
                }
            }
        });

        list = (RecyclerView) view.findViewById(R.id.listDates);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapterAttributes);

        //
        // hide show custom
        //
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged (RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            // An offset of 0 means the list is at its top: the shade hides and the header expands.
            // Any other offset shows the shade and collapses the header by that offset, the same
            // rule onScrollChanged applies.
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    hideShade();
                    expendCustData();
                } else {
                    displayShade();
                    collapseCustData(recyclerView.computeVerticalScrollOffset());
                }
            }
        });

        // An empty list is replaced by the noDates placeholder; fillList swaps them back after the
        // first attribute is saved.
        if (attrebutesData.size() == 0) {
            view.findViewById(R.id.listDates).setVisibility(View.GONE);
            view.findViewById(R.id.noDates).setVisibility(View.VISIBLE);
        }

        ImageView addImage = (ImageView) view.findViewById(R.id.addImage);
        appHelpers.changePngColor(addImage, ContextCompat.getColor(getContext(), R.color.adminBlueDark));
    }

    private void hideSaveButton() {
        // Uses the one-argument form of the inherited setSpaceHeight while the bar is hidden;
        // showSaveButton goes back to the no-argument form.
        setSpaceHeight(1);

        view.findViewById(R.id.bottom_shade).setVisibility(View.GONE);
        view.findViewById(R.id.saveButtonLayout).setVisibility(View.GONE);
    }

    private void showSaveButton() {
        setSpaceHeight();

        view.findViewById(R.id.bottom_shade).setVisibility(View.VISIBLE);
        view.findViewById(R.id.saveButtonLayout).setVisibility(View.VISIBLE);
    }

    /**
     * An item with id 0 is a new attribute (from onClick); otherwise it is the list entry passed
     * by the adapter. The popup is rebuilt on each call, and the OK listener at the end is
     * replaced so it saves this call's item.
     */
    private void addEditAttribute(AttributeObject item) {

        ((MyApp) getActivity()).openPopUp("", false);
        ((MyApp) getActivity()).showFloatingButton = false;

        // fill pop up
        LinearLayout popUpData = (LinearLayout) getActivity().findViewById(R.id.popupData);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true, inflate returns popUpData itself, so admin_popup_text is the
        // popup container and later lookups search everything inside it.
        admin_popup_text = (LinearLayout) inflater.inflate(R.layout.admin_popup_attribute, popUpData, true);

        if (item.getId() == 0) {
            ((TextView) admin_popup_text.findViewById(R.id.header)).setText(getResources().getString(R.string.add_attribute));
        } else {
            ((TextView) admin_popup_text.findViewById(R.id.header)).setText(getResources().getString(R.string.edit_attribute));
        }

        attributeScroll = (ScrollView) admin_popup_text.findViewById(R.id.attributeScroll);

        spinnerBox = (Spinner) admin_popup_text.findViewById(R.id.spinnerBox);
        // A view focusable in touch mode takes focus on its first tap instead of clicking; the
        // touch listener below calls performClick on ACTION_UP while unfocused so the dropdown
        // opens on the first tap.
        spinnerBox.setFocusableInTouchMode(true);
        spinnerBox.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (v.hasFocus() == false) {
                        v.performClick();
                    }
                }
                return false;
            }
        });

        spinnerBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });

        // spinner height
        try {
            android.widget.ListPopupWindow pw;
            // Reads Spinner's private mPopup by reflection to set the dropdown height to 800
            // pixels. If the field is absent or is not a ListPopupWindow, the catch below leaves
            // the default height.
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            pw = (android.widget.ListPopupWindow) popup.get(spinnerBox);
            pw.setHeight(800);
        }
        catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...
        }

        // Color.parseColor throws on a malformed string, so the session value must be a color
        // string such as "#RRGGBB".
        spinnerBox.getBackground().setColorFilter(Color.parseColor(appHelpers.getSession("appManagerColor")), PorterDuff.Mode.SRC_ATOP);
        Drawable spinnerDrawable = ContextCompat.getDrawable(TalnonorApplication.getAppContext(), R.drawable.spinner_background);
        spinnerDrawable.setColorFilter(ContextCompat.getColor(TalnonorApplication.getAppContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
        spinnerBox.setPopupBackgroundDrawable(spinnerDrawable);

        // Type "21" selects index 0 (the color entry); any other type selects index 1 (the textual
        // entry).
        int defaultType = item.getType().equals("21") ? 0 : 1;

        // set the array list
        ArrayList<PTComboElement> comboElements =  new ArrayList<PTComboElement>();
        PTComboElement combo = new PTComboElement();
        combo.setId("21");
        combo.setValue(getResources().getString(R.string.color));
        comboElements.add(combo);

        PTComboElement combo2 = new PTComboElement();
        combo2.setId("22");
        combo2.setValue(getResources().getString(R.string.textual));
        comboElements.add(combo2);

        final formSpinnerAdapter adapter = new formSpinnerAdapter(getActivity(), comboElements, defaultType);
        spinnerBox.setAdapter(adapter);
        spinnerBox.setSelection(defaultType);

        // The loading flag skips the first onItemSelected, which the Spinner fires for the initial
        // selection, so opening the popup does not clear the existing values. A later user change
        // clears all rows and values, stores the new type id and restarts newPropertyId at 1.
        spinnerBox.setOnItemSelectedListener( new android.widget.AdapterView.OnItemSelectedListener() {

            boolean loading = true;

            @Override
            public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
                if (loading == false) {
                    adapter.selID = position;
                    optionsList.removeAllViews();
                    item.cleareValues();
                    item.setType(((PTComboElement) arg0.getItemAtPosition(position)).getId());
                    newPropertyId = 1;
                }
                loading = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        ((EditText) admin_popup_text.findViewById(R.id.attributeName)).setText(item.getName());
        ImageView addImage2 = (ImageView) admin_popup_text.findViewById(R.id.addImage);
        appHelpers.changePngColor(addImage2, ContextCompat.getColor(getContext(), R.color.adminBlueDark));

        optionsList = (LinearLayout) admin_popup_text.findViewById(R.id.optionsList);
        // Existing values get a delete tag of {"0", valId}, which marks them as already known to
        // the server.
        for (ValueObject property: item.getValues()) {
            final RelativeLayout currentProperty = (RelativeLayout) inflater.inflate(R.layout.admin_propert_color_element, optionsList, false);
            // The row tag "property_<id>" is how deleteProperty finds the row again; existing rows
            // use the server value id, new rows use "new_property_<newPropertyId>", so the two
            // ranges never share a tag.
            currentProperty.setTag(String.format("property_%s", property.getValId()));

            final LinearLayout color = (LinearLayout) currentProperty.findViewById(R.id.color);

            // Color attributes show a swatch filled from the value data that opens the picker on
            // tap; textual attributes hide the swatch's border.
            if (item.getType().equals("21")) {
                color.setBackgroundColor(Color.parseColor(property.getValData()));
                color.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openColorPiker(property, color);
                    }
                });
            } else {
                currentProperty.findViewById(R.id.border).setVisibility(View.GONE);
            }

            // The swatch tag holds the value's data string; saveAttribute reads it as
            // property_color, and the picker's OK button overwrites it.
            color.setTag(property.getValData());

            ((EditText) currentProperty.findViewById(R.id.propertyName)).setText(property.getValName());

            ImageView deleteProperty = (ImageView) currentProperty.findViewById(R.id.deleteProperty);
            // Element 0 is "0" for an existing value or "1" for a new row; element 1 is the id
            // used to rebuild the row tag. deleteProperty and saveAttribute both read this array.
            deleteProperty.setTag(new String[] {"0", String.valueOf(property.getValId())});
            appHelpers.changePngColor(deleteProperty, ContextCompat.getColor(getContext(), R.color.red));
            deleteProperty.setOnClickListener(this::deleteProperty);

            optionsList.addView(currentProperty);
        }

        ((LinearLayout) admin_popup_text.findViewById(R.id.addNewAttribute)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This ValueObject is held only by the row's closures; saveAttribute builds the
                // request from the row's views, not from item's values.
                final ValueObject aProperty = new ValueObject();
                final RelativeLayout currentProperty = (RelativeLayout) inflater.inflate(R.layout.admin_propert_color_element, optionsList, false);
                currentProperty.setTag(String.format("new_property_%s", newPropertyId));
                ImageView deleteProperty = (ImageView) currentProperty.findViewById(R.id.deleteProperty);
                deleteProperty.setTag(new String[] {"1", String.valueOf(newPropertyId)});
                appHelpers.changePngColor(deleteProperty, ContextCompat.getColor(getContext(), R.color.red));
                deleteProperty.setOnClickListener(view1 -> deleteProperty(view1));


                final LinearLayout color = (LinearLayout) currentProperty.findViewById(R.id.color);
                color.setTag(aProperty.getValData());
                if (item.getType().equals("21")) {
                    // For color attributes the picker opens right away, so a new row gets a color
                    // before the user types a name.
                    openColorPiker(aProperty, color);
                    color.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openColorPiker(aProperty, color);
                        }
                    });
                }
                else {
                    currentProperty.findViewById(R.id.border).setVisibility(View.GONE);
                }

                optionsList.addView(currentProperty);

                // Scrolls past the current bottom by an extra 100dp so the row just appended comes
                // into view.
                attributeScroll.smoothScrollTo(0, attributeScroll.getBottom() + appHelpers.convertDpToPx(100));

                // Incremented after use, so the first added row is new_property_1, the next
                // new_property_2, and so on until the type changes or the fragment is recreated.
                newPropertyId++;
            }
        });

        // The OK and close buttons belong to the activity's popup header, not to the inflated
        // attribute layout.
        ImageView okAttr = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);
        okAttr.setVisibility(View.VISIBLE);
        appHelpers.changePngColor(okAttr, ContextCompat.getColor(getContext(), R.color.adminBlueDark));
        appHelpers.changePngColor((ImageView) getActivity().findViewById(R.id.btnClosePopUp), ContextCompat.getColor(getContext(), R.color.adminBlueDark));

        okAttr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAttribute(item);
            }
        });
    }

    /**
     * save the attribute to the server
     */
    private void saveAttribute(AttributeObject attributeObject) {

        // Values are cleared only once validation passes; on success the list is rebuilt from
        // the server reply in fillList.

        int fails = 1;

        // fails starts at 1 and drops to 0 on any empty field; the request is sent only if it
        // stays 1.
        JSONArray values = new JSONArray();
        EditText attributeName = (EditText) admin_popup_text.findViewById(R.id.attributeName);
        // An empty name marks its parent box red; a filled one resets it to gray, which clears a
        // red mark left by an earlier attempt.
        if (attributeName.getText().toString().trim().isEmpty() == true) {
            LinearLayout inputLay = (LinearLayout) attributeName.getParent();
            inputLay.setBackgroundResource(R.drawable.rounded_red_background);
            fails = 0;
        } else {
            LinearLayout inputLay = (LinearLayout) attributeName.getParent();
            inputLay.setBackgroundResource(R.drawable.rounded_gray_background);
        }

        // search all attributes
        int numberOfAttributes = optionsList.getChildCount();
        // Every row is checked, not just the first empty one, so all missing names are marked red
        // in one pass.
        for (int i = 0; i < numberOfAttributes; i++) {
            View currentAttribute = optionsList.getChildAt(i);

            String tag[] = (String[]) currentAttribute.findViewById(R.id.deleteProperty).getTag();

            LinearLayout color = (LinearLayout) currentAttribute.findViewById(R.id.color);
            EditText attributeName2 = (EditText) currentAttribute.findViewById(R.id.propertyName);

            JSONObject property = new JSONObject();
            try {
                // new properties are sent with id 0
                property.put("property_id", tag[0].equals("1") ? "0" : tag[1]);
                // The swatch tag is sent for text rows as well, holding whatever data that value
                // carried.
                property.put("property_color", color.getTag().toString());
                property.put("property_name", attributeName2.getText().toString());
                values.put(property);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (attributeName2.getText().toString().isEmpty() == true) {
                LinearLayout input = (LinearLayout) attributeName2.getParent();
                input.setBackgroundResource(R.drawable.rounded_red_background);
                fails = 0;
            } else {
                LinearLayout input = (LinearLayout) attributeName2.getParent();
                input.setBackgroundResource(R.drawable.rounded_gray_background);
            }
        }

        // On failure the popup stays open with fields marked, and nothing is changed on
        // attributeObject.
        if (fails == 0) {
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.fill_required_fields), "error", false);
        } else {
            // The local values are cleared before the request; on success fillList refills them
            // from the server reply.
            attributeObject.cleareValues();
            attributeIsUpdate = false;
            JSONObject attribute = new JSONObject();

            try {
                // A non-zero id means an existing attribute, which fillList updates at
                // lastPosition instead of appending.
                attributeIsUpdate = (attributeObject.getId() != 0);
                attribute.put("product_id", product.getRecordId());
                attribute.put("attribute_id", attributeObject.getId());
                attribute.put("attribute_name", attributeName.getText().toString());
                attributeObject.setName(attributeName.getText().toString());
                // The type is read from the spinner's current element id, so a type change made in
                // the popup is both sent and stored.
                attribute.put("attribute_type", ((PTComboElement) spinnerBox.getItemAtPosition(spinnerBox.getSelectedItemPosition())).getId());
                attributeObject.setType(((PTComboElement) spinnerBox.getItemAtPosition(spinnerBox.getSelectedItemPosition())).getId());
                attribute.put("data", values);
            } catch (Exception e) {}

            ((MyApp) getActivity()).showPB("");
            // The progress bar shown above is closed in getResponse, which also passes the reply
            // to fillList.
            shopManager manager = new shopManager(getActivity(), this);
            manager.seveAttributesServer(((MyApp) getActivity()).appData.getAppId(), userData.getPostStringJson(attribute, true));
        }
    }

    /**
     * New rows (flag "1") are removed right away; existing ones need confirmation first. Removal
     * only changes the form, so that row is left out of the values array the next saveAttribute
     * builds.
     */
    private void deleteProperty(View view) {

        final String tag[] = (String[]) view.getTag();

        if (tag[0].equals("1")) {
            View formProperty = optionsList.findViewWithTag(String.format("new_property_%s", tag[1]));
            optionsList.removeView(formProperty);
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getActivity().getResources().getString(R.string.delete_variation))
                    .setMessage(getActivity().getResources().getString(R.string.confirm_delete_variation))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            View formProperty = optionsList.findViewWithTag(String.format("property_%s", tag[1]));
                            optionsList.removeView(formProperty);
                        }
                    }).setNegativeButton(android.R.string.no, null).show();
        }
    }

    /**
     * Counter for the tags of rows added in the popup; the spinner's type change sets it back to
     * 1.
     */
    int newPropertyId = 1;

    /**
     * Shows the color panel inside the popup and hides the popup header while it is open. Close
     * only restores the header; OK also writes the chosen color to the swatch, its tag and
     * valueObject.
     */
    private void openColorPiker(final ValueObject valueObject, final LinearLayout color) {

        final RelativeLayout colorWrapper = (RelativeLayout) admin_popup_text.findViewById(R.id.colorWrapper);

        getActivity().findViewById(R.id.popupHeader).setVisibility(View.GONE);
        colorWrapper.setVisibility(View.VISIBLE);

        ImageView btnCloseColor = ((ImageView) admin_popup_text.findViewById(R.id.btnCloseColor));
        ImageView btnOkColor = ((ImageView) admin_popup_text.findViewById(R.id.btnOkColor));

        appHelpers.changePngColor(btnCloseColor, ContextCompat.getColor(getContext(), R.color.adminBlueDark));
        appHelpers.changePngColor(btnOkColor, ContextCompat.getColor(getContext(), R.color.adminBlueDark));

        final ColorPickerView colorPick = ((ColorPickerView) admin_popup_text.findViewById(R.id.colorPicker));
        // Color.parseColor requires valData to be a valid color string such as "#RRGGBB".
        colorPick.setColor(Color.parseColor(valueObject.getValData()));

        btnCloseColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().findViewById(R.id.popupHeader).setVisibility(View.VISIBLE);
                colorWrapper.setVisibility(View.GONE);
            }
        });

        btnOkColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().findViewById(R.id.popupHeader).setVisibility(View.VISIBLE);
                colorWrapper.setVisibility(View.GONE);

                color.setBackgroundColor(colorPick.getColor());
                // The mask drops the alpha byte and the format pads to six hex digits, so a picker
                // value of 0xFF3366CC becomes "#3366CC".
                String setColor = String.format("#%06X", (0xFFFFFF & colorPick.getColor()));
                color.setTag(setColor);

                valueObject.setValData(setColor);
            }
        });
    }

    /**
     * update the attributes list
     */
    private void fillList(JSONObject validateForm) {

        try {
            // Code "1" is success; any other code shows the reply's message and leaves the popup
            // open.
            if (validateForm.getString("code").equals("1")) {

                // An update overwrites the entry at lastPosition with the returned name, type and
                // values; otherwise a new AttributeObject built from the reply, including its new
                // id, is appended.
                if (attributeIsUpdate) {
                    attrebutesData.get(lastPosition).cleareValues();
                    attrebutesData.get(lastPosition).setName(validateForm.getString("name"));
                    attrebutesData.get(lastPosition).setType(validateForm.getString("type"));
                    attrebutesData.get(lastPosition).setValues(validateForm.getJSONArray("values"));
                } else {
                   AttributeObject data = new AttributeObject();
                   data.setId(validateForm.getInt("id"));
                   data.setName(validateForm.getString("name"));
                   data.setType(validateForm.getString("type"));
                   data.setValues(validateForm.getJSONArray("values"));
                   attrebutesData.add(data);
                }

                ((MyApp) getActivity()).formeSaved = true;
                ((MyApp) getActivity()).closePopUp();
                appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved));
                // The list is shown and the placeholder hidden unconditionally, which covers the
                // first attribute added to an empty list.
                adapterAttributes.notifyDataSetChanged();
                view.findViewById(R.id.listDates).setVisibility(View.VISIBLE);
                view.findViewById(R.id.noDates).setVisibility(View.GONE);

            } else {
                // The reply's message names a string resource; getIdentifier returns 0 when no
                // such name exists, and the generic communication error is shown in its place.
                int resID = getActivity().getResources().getIdentifier(validateForm.getString("message"), "string", getActivity().getPackageName());
                appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(resID != 0 ? resID : R.string.comunication_error), "error", false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.addNewInnerLayout) {
            // A blank AttributeObject has id 0, so the popup opens with the "add attribute"
            // header.
            addEditAttribute(new AttributeObject());
        }

        if (view.getId() == R.id.btn_save_form) {
            // A price field that reads exactly "0" is blanked before super.onClick handles the
            // save.
            TextView totalPrice = (TextView) this.view.findViewWithTag("md_original_price");
            if (totalPrice.getText().toString().trim().equals("0")) {
                totalPrice.setText("");
            }
        }
        // Every click, including the two handled above, is passed on to the inherited handler.
        super.onClick(view);
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {

        // Logs x, y, oldx and oldy on every scroll event.
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));

        // y is the scroll offset from the top: 0 hides the shade and expands the header; anything
        // else shows the shade and collapses the header by y.
        if (y == 0) {
            hideShade();
            expendCustData();
        } else {
            displayShade();
            collapseCustData(y);
        }

        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);

        // zero when the bottom has been reached
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY() ));
    }

    @Override
    public void getResponse(int taskKey, Object response) {
        // A reply can arrive after the fragment is detached; with no activity it is dropped, since
        // every step below needs it.
        if (getActivity() != null) {
            ((MyApp) getActivity()).closePB();

            // Key 0 carries an error message as a String; the save button is made clickable again
            // so the user can retry.
            if (taskKey == 0) {
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), (String) response, "error", false);
                view.findViewById(R.id.btn_save_form).setClickable(true);
            }

            if (taskKey == SAVE_ATTRIBUTES) {
                try {
                    // The reply is turned into text and parsed as JSON; a parse failure is only
                    // logged and the popup stays open.
                    fillList(new JSONObject(response.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /* COMUNICATION */
    @Override
    public void getJSON(int taskKey, String jsonStr) {

        // The inherited handler runs first; this override then handles only replies for the
        // details form.
        super.getJSON(taskKey, jsonStr);

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            if (workingOnForm.equals("productDetails")) {
                if (jsonObj.getString("code").equals("1")) {
                    TextView saveText = (TextView) view.findViewById(R.id.saveText);
                    saveText.setText(getResources().getString(R.string.forms_update));

                    // On the first save of a new product, the reply's "data" is the new record id.
                    // It goes to the product and to every master field of type "value", and the
                    // "md_head" field's value becomes the header label.
                    if (product.getRecordId().equals("0")) {
                        product.setRecordId(jsonObj.getString("data"));
                        for (PTField field: appManager.masterFieldsArray) {
                            if (field.getType().equals("value")) {
                                field.setValue(jsonObj.getString("data"));
                            }

                            if (field.getServerName().equals("md_head")) {
                                ((MyApp) getActivity()).showFinalLabel(field.getValue());
                            }
                        }

                        // Enabling and then selecting the options tab fires the tab listener,
                        // which hides the save bar for tab 1.
                        host.getTabWidget().getChildTabViewAt(1).setEnabled(true);
                        lastTab = 1;
                        host.setCurrentTab(lastTab);
                    }

                    appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved));
                } else if (jsonObj.getString("code").equals("0")) {
                    int resID = getActivity().getResources().getIdentifier(jsonObj.getString("message"), "string", getActivity().getPackageName());
                    appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(resID != 0 ? resID : R.string.comunication_error), "error", false);
                } else {
                    appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error", false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /* COMUNICATIONS - END*/

    public void updateConnectedCustomers(ArrayList<PTCustomer> customers) {
        // Customer updates are ignored here; the method returns without reading the list.
        return;
    }



}
