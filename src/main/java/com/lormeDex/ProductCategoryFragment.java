/*
 * Lets an admin view a product's categories as a list of switch rows and save them to the server.
 * onCreateView reads the product from the "product_data" argument, takes its category list,
 * adjusts the activity's title and add button, wires the save button, and fillList binds the list
 * to an adapter. Tapping save disables the button and sends the app id, product record id and the
 * same category list object that the adapter was given through shopManager. The result arrives in
 * getResponse with a request code: 0 carries an error message, and SAVE_PRODUCT_CATEGORY carries
 * JSON whose "code" decides whether a saved notice appears.
 */
package com.lormeDex;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldeto.ProductCategoryAdapter;
import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.PTProductObject;
import com.models.shopManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductCategoryFragment extends extendAdminFragment implements View.OnClickListener, shopManager.OnTaskComplete  {
    PTProductObject product;
    ProductCategoryAdapter adapter = null;

    /**
     * Request code matched in getResponse to recognise the save result.
     */
    private static final int SAVE_PRODUCT_CATEGORY =5;

    /**
     * Same list object as the product's categories and the adapter's data; it is sent unchanged by
     * saveProductCategory.
     */
    ArrayList<CategoryObject> categoryList;
    RecyclerView list;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        this.view = inflater.inflate(R.layout.admin_cust_group_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle getData = getArguments();
        product = (PTProductObject) getData.getSerializable("product_data");
        // The list is used directly rather than copied.
        categoryList = product.getCategories();
        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(getData.getString("title"));
        setSpaceHeight();
        ((MyApp) getActivity()).mAdd.setVisible(false);
        list = (RecyclerView) this.view.findViewById(R.id.listBtnList);
        final LinearLayout backBTN = (LinearLayout) view.findViewById(R.id.btn_save_form);
        backBTN.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        backBTN.setOnClickListener(this);
        // On finger lift, performs a click only while the button is clickable and not focused, so
        // once onClick has disabled it this stops firing; returning false lets the button's own
        // touch handling run too.
        backBTN.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if ((event.getAction() == MotionEvent.ACTION_UP) && (!v.hasFocus()) && v.isClickable()) {
                    v.performClick();
                }
                return false;
            }
        });

        fillList();

        return view;
    }

    private void fillList() {
        try {
            // An empty list shows the "no category" message; any exception in this block is
            // ignored and list setup carries on.
            if (categoryList.size() == 0) {
                view.findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.no_category));
            } else {
                view.findViewById(R.id.noSearchResult).setVisibility(View.GONE);
            }
        }
        catch(Exception e){
            //do nothing
        }

        // Rows use the one-line switch layout; the click and long-click handlers do nothing.
        adapter = new ProductCategoryAdapter(getActivity(), categoryList, R.layout.admin_one_line_switcher,
            new ProductCategoryAdapter.OnItemClickListener(){
                @Override
                public void onItemClick(CategoryObject item) {
                }
            } , new ProductCategoryAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(CategoryObject item) {

            }
        });

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);

        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // An offset of 0 means the list is at its top, so the shade is hidden there and
                // shown anywhere else.
                int position = recyclerView.computeVerticalScrollOffset();
                if (position == 0)
                    hideShade();
                else {
                    displayShade();
                }
            }
        });

        ((MyApp) getActivity()).closePB();
    }

    private void saveProductCategory()
    {
        ((MyApp) getActivity()).showPB("");

        shopManager shopManagerModel = new shopManager(getActivity(),this);
        String appId =  ((MyApp) getActivity()).appData.getAppId();
        // Request result comes back through getResponse because this fragment was passed as the
        // listener.
        shopManagerModel.seveProductCategoryServer(appId,product.getRecordId(), categoryList);
    }


    @Override
    public void onDetach() {
        // Reverses the activity changes made in onCreateView: hides the label and shows the add
        // item again.
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).mAdd.setVisible(true);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_save_form) {
            // Disabled until getResponse re-enables it, so repeat taps cannot send a second save
            // while one is pending.
            v.setClickable(false);
            savedLocal = true;
            saveProductCategory();
        }


        // Every click, save or not, is also passed on to the base handler.
        super.onClick(v);
    }

    @Override
    public void getResponse(int requestCode, Object response) {
        // The fragment may be detached by the time the server answers; nothing is touched then.
        if (getActivity() == null) {
            return;
        }
        ((MyApp) getActivity()).closePB();
        // Code 0 carries an error string: shown as a message, and the button is re-enabled for
        // another try.
        if (requestCode == 0)
        {
            String error = (String) response;
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), error, "error", false);
            view.findViewById(R.id.btn_save_form).setClickable(true);
        }

        if (requestCode == SAVE_PRODUCT_CATEGORY)
        {
            ((MyApp) getActivity()).formeSaved = true;
            // Marked saved and re-enabled whatever the JSON says; the snackbar appears only when
            // "code" is "1", and a JSON parse failure is just printed.
            view.findViewById(R.id.btn_save_form).setClickable(true);
            try {
                JSONObject responseJson = new JSONObject(response.toString());
                String code = responseJson.getString("code");
                if (code.equals("1"))
                {
                    appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved), R.color.white, Color.BLUE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
