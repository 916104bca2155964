/*
 * Shows the admin's coupon list and opens CouponFragment for adding or editing. onCreateView
 * either rebuilds the list from the coupons already loaded or asks couponManager for them. The
 * reply comes back through getResponse into fillList, which creates the adapter. The adapter's
 * item callback reports deletions, errors or an edit request. The activity's add menu item is
 * shown and wired to open a blank coupon while this fragment is attached.
 */
package com.lormeDex;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldeto.AdminCouponsAdapter;
import com.biz.dataManagement.PTCouponObject;
import com.models.couponManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CouponsFragment extends extendAdminFragment implements View.OnClickListener, couponManager.OnTaskComplete {
    /**
     * Request code compared with metodForCall in getResponse.
     */
    private static final int GET_COUPON_LIST = 71;

    RecyclerView list;
    AdminCouponsAdapter adapter = null;
    ArrayList<PTCouponObject> couponsList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_list_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp)getActivity()).setInnerFragmetUI(false,true);
        ((MyApp)getActivity()).showFinalLabel(getResources().getString(R.string.coupons));
        ((MyApp)getActivity()).hideOptionMenu();
        ((MyApp) getActivity()).showFAB();


        setSpaceHeight();


        ((MyApp) getActivity()).mAdd.setVisible(true);

        Drawable icon = ((MyApp) getActivity()).mAdd.getIcon();
        if(icon != null) {
            // mutate gives this icon its own drawable state, so the color filter does not change
            // other uses of the same drawable resource.
            icon = icon.mutate();
            icon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.adminBlueDark), PorterDuff.Mode.MULTIPLY);
            ((MyApp) getActivity()).mAdd.setIcon(icon);
        }

        ((MyApp) getActivity()).mAdd.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A new coupon has record id "0" and takes the app's currency symbol and symbol
                // id, so CouponFragment opens it as an empty form.
                PTCouponObject newCoupon = new PTCouponObject();
                newCoupon.setRecordId("0");
                newCoupon.setSymbol(((MyApp)getActivity()).appData.getSymbol());
                newCoupon.setSymbolId(((MyApp)getActivity()).appData.getSymbolId());

                Bundle bundle = new Bundle();
                bundle.putString("title", getActivity().getResources().getString(R.string.add_coupon));
                bundle.putSerializable("coupon_data", newCoupon);

                ((MyApp) getActivity()).openFragment("CouponFragment", true, bundle);
                return false;
            }
        });

        list = view.findViewById(R.id.listBtnList);

        // couponsList survives while this fragment instance lives. On return it is reused unless
        // formeSaved is true; the first show or a save made elsewhere leads to a fresh request
        // instead.
        if(couponsList != null && !((MyApp)getActivity()).formeSaved) {
            fillList(null);
        }else {
            ((MyApp) getActivity()).showPB("");
            new couponManager(getActivity(), this).getCouponsFromServer();
        }

        return view;
    }

    /**
     * A null array reuses the cached couponsList; otherwise the list is replaced by the parsed
     * coupons.
     */
    private void fillList(JSONArray array){
        if(array != null){
            couponsList = couponManager.getCouponsFromJson(array);
        }

        adapter = new AdminCouponsAdapter(getActivity(),
                couponsList,
                R.layout.coupons_admin_selector,
                new AdminCouponsAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(PTCouponObject item, int callBackId, String message) {
                        // The adapter reports -1 after a deletion, which refreshes the empty-state
                        // label, and -2 with an error text. That text is shown as a string
                        // resource when one matches its name, or as raw text otherwise. Any other
                        // id opens the coupon for editing.
                        if(callBackId == -1) {
                            displayNoListData();
                            appHelpers.showSnackBar(view,getResources().getString(R.string.coupon_deleted));
                        }else if(callBackId == -2) {
                            int resID = getActivity().getResources().getIdentifier(message, "string", getActivity().getPackageName());
                            appHelpers.mess(getActivity(),
                                    (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),
                                    resID != 0 ? getResources().getString(resID) : message,
                                    "error",
                                    false);
                        }else{
                            Bundle coupon = new Bundle();
                            coupon.putString("title", getResources().getString(R.string.edit_coupon));
                            coupon.putSerializable("coupon_data", item);

                            ((MyApp) getActivity()).openFragment("CouponFragment", true, coupon);
                        }

                    }
                });
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // With nested scrolling off, the RecyclerView does not pass nested scroll events to a
        // scrolling parent.
        list.setNestedScrollingEnabled(false);
        list.setAdapter(adapter);


        list.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A vertical offset of 0 means the list is at its top, so the shade is hidden; any
                // other offset shows it.
                if(recyclerView.computeVerticalScrollOffset() == 0) {
                    hideShade();
                }else{
                    displayShade();
                }
            }
        });



        displayNoListData();

        ((MyApp) getActivity()).closePB();

    }

    /**
     * Any exception, such as a null couponsList or a missing noSearchResult view, is caught and
     * the label is left unchanged.
     */
    private void displayNoListData() {
        try
        {
            if (couponsList.size() == 0)
            {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                ((TextView) getActivity().findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.menu_label_111));
            }
            else
            {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.GONE);
            }
        }
        catch (Exception e){}
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Mirrors onCreateView by hiding the title and the add menu item and showing the option
        // menu again.
        super.onDetach();
        ((MyApp)getActivity()).hideFinalLabel();
        ((MyApp)getActivity()).showOptionMenu();
        ((MyApp) getActivity()).mAdd.setVisible(false);
    }

    @Override
    public void getResponse(int metodForCall, Object items) {
        ((MyApp) getActivity()).closePB();

        if(metodForCall == GET_COUPON_LIST){
            try {
                fillList(new JSONArray(items.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
