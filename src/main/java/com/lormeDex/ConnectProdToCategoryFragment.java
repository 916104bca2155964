/*
 * Lists the products connected to the category passed in the arguments and sends that list back to
 * the server when the admin presses save. onCreateView shows a progress bar and asks shopManager
 * for the category's products. The reply comes back through getResponse with
 * GET_CONNECTED_PRODUCTS and is turned into the RecyclerView by fillList. A save click disables
 * the button and calls saveServiceEmploye, whose reply comes back as SAVE_CATEGORY_PRODUCT; the
 * button is clickable again only after that reply or an error reply.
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

import com.meldeto.CategoryProductAdapter;
import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.PTProductObject;
import com.models.shopManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectProdToCategoryFragment extends extendAdminFragment implements View.OnClickListener, shopManager.OnTaskComplete {
    /**
     * Request codes compared with metodForCall in getResponse; a code of 0 means the request
     * failed and items then holds the error text as a String.
     */
    private static final int ERROR_RESPONCE = 0;
    private static final int GET_CONNECTED_PRODUCTS = 11;
    private static final int SAVE_CATEGORY_PRODUCT = 12;

    RecyclerView list;
    CategoryProductAdapter adapter = null;
    /**
     * Filled from the last GET_CONNECTED_PRODUCTS reply; the same list object given to the adapter
     * is what saveServiceEmploye sends, so it must be loaded before a save.
     */
    ArrayList<PTProductObject> productsList;

    CategoryObject category;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view field is assigned before super.onCreateView is called, and the return value of
        // super.onCreateView is ignored; this method returns the layout inflated here.
        view = inflater.inflate(R.layout.admin_cust_group_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        // The arguments must hold a CategoryObject under "category_data"; without it category is
        // null and the request below fails on getId.
        category = (CategoryObject) args.getSerializable("category_data");


        ((MyApp)getActivity()).setInnerFragmetUI(false,true);
        ((MyApp)getActivity()).showFinalLabel(args.getString("title"));


        setSpaceHeight();

        ((MyApp) getActivity()).mAdd.setVisible(false);

        list = view.findViewById(R.id.listBtnList);



        LinearLayout saveBtn = view.findViewById(R.id.btn_save_form);

        // The save button is tinted and routed to this fragment's onClick, where it is recognised
        // by its id btn_save_form.
        saveBtn.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        saveBtn.setOnClickListener(this);

        // On ACTION_UP an unfocused, clickable button is clicked directly. Returning false leaves
        // the touch unconsumed, so normal handling still runs.
        saveBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    if(!v.hasFocus() && v.isClickable()){
                        v.performClick();
                    }
                }
                return false;

            }
        });



        ((MyApp) getActivity()).showPB("");
        // Asynchronous; the progress bar shown above stays up until getResponse calls closePB.
        new shopManager(getActivity(), this).getConnectedProducts(category.getId());

        return view;
    }


    /**
     * A null array keeps the current productsList; otherwise the list is replaced by the parsed
     * products. Each call builds a new adapter whose click and long-click handlers do nothing.
     */
    private void fillList(JSONArray array){
        if(array != null){
            productsList = shopManager.getProductsFromJson(array);
        }


        adapter = new CategoryProductAdapter(getActivity(),productsList, R.layout.admin_cat_prod_element,
                new CategoryProductAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(PTProductObject item) {

                    }
                },
                new CategoryProductAdapter.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(PTProductObject item) {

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
                // A vertical offset of 0 means the list is scrolled to the top, so the shade is
                // hidden there and shown at any other position.
                if(recyclerView.computeVerticalScrollOffset() == 0) {
                    hideShade();
                }else{
                    displayShade();
                }
            }
        });



        // Runs after the adapter is set so the empty-list label matches the list just loaded;
        // closePB then ends the progress bar shown in onCreateView.
        displayNoListData();

        ((MyApp) getActivity()).closePB();

    }

    /**
     * Sends the app id, the category id and the whole current productsList; the outcome arrives in
     * getResponse as SAVE_CATEGORY_PRODUCT.
     */
    private void saveServiceEmploye(){
        ((MyApp)getActivity()).showPB("");
        new shopManager(getActivity(), this).seveCategoryProduct(((MyApp) getActivity()).appData.getAppId(),
                category.getId(), productsList);
    }

    /**
     * Toggles the activity-level noSearchResult view; any exception, such as a null productsList
     * or a missing view, is caught and the label is left as it was.
     */
    private void displayNoListData() {
        try
        {
            if (productsList.size() == 0)
            {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                ((TextView) getActivity().findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.no_products));
            }
            else
            {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.GONE);
            }
        }
        catch (Exception e){}
    }


    /**
     * Undoes the activity changes made in onCreateView by hiding the title label and showing the
     * add menu item again.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp)getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).mAdd.setVisible(true);
    }


    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.btn_save_form){
            // Making the button unclickable blocks repeated saves while a request is pending;
            // getResponse makes it clickable again for both the error and the save reply.
            v.setClickable(false);
            savedLocal = true;
            saveServiceEmploye();
        }

        // The base class handles every click, including the save button after the request above is
        // sent.
        super.onClick(v);
    }



    @Override
    public void getResponse(int metodForCall, Object items) {

        // A reply can arrive after the fragment has been detached; returning early keeps the code
        // below from using a null activity.
        if (getActivity() == null) {
            return;
        }

        ((MyApp) getActivity()).closePB();

        if(metodForCall == ERROR_RESPONCE){
            appHelpers.mess(getActivity(),(ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),(String)items, "error", false);
            view.findViewById(R.id.btn_save_form).setClickable(true);
        }

        // The three checks are separate ifs, but the codes differ, so only one branch runs for a
        // given reply.
        if(metodForCall == SAVE_CATEGORY_PRODUCT){
            ((MyApp)getActivity()).formeSaved = true;
            view.findViewById(R.id.btn_save_form).setClickable(true);

            try {
                JSONObject res = new JSONObject(items.toString());

                // Code "1" means success. Otherwise the message is looked up as a string resource
                // name: getIdentifier returns 0 when no such resource exists, and the raw server
                // message is shown instead.
                if(res.getString("code").equals("1")){
                    appHelpers.showSnackBar(view,getResources().getString(R.string.forms_saved), R.color.white, Color.BLUE);
                }else{
                    int resID = getActivity().getResources().getIdentifier(res.getString("message"), "string", getActivity().getPackageName());
                    appHelpers.mess(getActivity(),(ViewGroup) view.findViewById(R.id.custom_toast_layout_id),resID != 0 ? getResources().getString(resID) : res.getString("message"), "error", false);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(metodForCall == GET_CONNECTED_PRODUCTS){
            try {
                // A reply that is not a JSON array is only logged; the list is left unfilled, and
                // the progress bar was already closed above.
                fillList(new JSONArray(items.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }



}
