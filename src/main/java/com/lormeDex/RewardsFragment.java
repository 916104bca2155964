/*
 * Shows the admin list of loyalty reward cards. onCreateView sets up the MyApp host (label, option
 * menu, floating button, a tinted add item). It then either asks rewardManager for server data or
 * redraws from the lists it already holds. The server reply comes back through getResponse and
 * reaches fillList. fillList parses rewards, products and services and builds the adapter with a
 * click callback. Adding or editing a card opens "RewardFragment" with the card and the product
 * and service lists. onDetach undoes the host changes.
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

import com.meldeto.AdminRewardsAdapter;
import com.biz.dataManagement.PTLoyaltyObject;
import com.biz.dataManagement.PTProductObject;
import com.biz.dataManagement.PTService;
import com.models.calendarManager;
import com.models.rewardManager;
import com.models.shopManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardsFragment extends extendAdminFragment implements View.OnClickListener, rewardManager.OnTaskComplete {

    /**
     * Callback code compared in getResponse. Replies with any other code close the progress bar
     * but are otherwise ignored.
     */
    static int GET_REWARDS = 1;
    RecyclerView list;
    /**
     * These three lists stay in fields across view recreation, so a return to this screen can
     * redraw without a server call.
     */
    ArrayList<PTLoyaltyObject> rewardsList;
    ArrayList<PTProductObject> productsList;
    ArrayList<PTService> servicesList;
    AdminRewardsAdapter adapter = null;

    public RewardsFragment() {

    }

    @Override
    public void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);

        Bundle bundle = this.getArguments();


    }

    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState) {

        view = _inflater.inflate(R.layout.admin_preview_list_fragment, _container, false);
        super.onCreateView(_inflater,_container,_savedInstanceState);

        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.loyatlty_cards));

        // Hide option menu items
        ((MyApp) getActivity()).hideOptionMenu();

        ((MyApp) getActivity()).showFAB();

        setSpaceHeight();

        ((MyApp) getActivity()).mAdd.setVisible(true);

        Drawable drawable = ((MyApp) getActivity()).mAdd.getIcon();
        if(drawable!=null){
            // mutate gives this drawable its own state, so the color filter does not also tint
            // other uses of the same icon resource. MULTIPLY blends the tint with the icon's own
            // colors.
            drawable = drawable.mutate();
            drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.adminBlueDark), PorterDuff.Mode.MULTIPLY);
            ((MyApp) getActivity()).mAdd.setIcon(drawable);
        }

        ((MyApp) getActivity()).mAdd.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                PTLoyaltyObject newReward = new PTLoyaltyObject();
                // A new card gets id "0" and travels under the same bundle keys as the edit path,
                // so "RewardFragment" reads both the same way.
                newReward.setCard_id("0");

                Bundle data = new Bundle();
                data.putString("title", getActivity().getResources().getString(R.string.add_reward_card));
                data.putSerializable("reward_data", newReward);
                data.putSerializable("product_data", productsList);
                data.putSerializable("serviec_data", servicesList);
                ((MyApp) getActivity()).openFragment("RewardFragment", true, data);
                // Returning false leaves the click unconsumed, so other handling for the menu item
                // may still run after this fragment opens.
                return false;
            }
        });


        list = (RecyclerView) view.findViewById(R.id.listBtnList);

        // Fetches when no list has been loaded yet or when the host's formeSaved flag is true.
        // Otherwise fillList(null) redraws from the stored lists.
        if (rewardsList == null || ((MyApp) getActivity()).formeSaved == true) {

            ((MyApp) getActivity()).showPB("");
            new rewardManager(getActivity(), this).getRewardsFromServer();

        } else {
            fillList(null);
        }



        return view;

    }

    private void fillList(JSONObject _rewards) {

        // A null argument skips parsing, and the adapter is built from whatever the fields already
        // hold.
        if (_rewards != null) {

            // An exception stops parsing at that line. For example, if "products" is missing,
            // rewardsList is already replaced, while productsList and servicesList keep their
            // previous values.
            try {


                rewardsList = rewardManager.getRewardsFromJson(_rewards.getJSONArray("data"));
                productsList = shopManager.getProductsFromJson(_rewards.getJSONArray("products"));
                servicesList = calendarManager.getServices(_rewards.getJSONArray("services"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        adapter = new AdminRewardsAdapter(getActivity(), rewardsList, R.layout.rewards_admin_selector, new AdminRewardsAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(PTLoyaltyObject _source, int _action, String _message) {

                // The adapter reports -1 after a deletion and -2 for an error with a message. Any
                // other action means an edit of _source.
                if (_action == -1) {

                    displayNoListData();
                    appHelpers.showSnackBar(view, getResources().getString(R.string.reward_deleted));

                } else if (_action==-2) {

                    // getIdentifier returns 0 for an unknown name, and the raw message is shown then.
                    int messageInt = getActivity().getResources().getIdentifier(_message, "string", getActivity().getPackageName());
                    // For example, a message that names an existing string resource is shown as
                    // that text, while any other message is shown as sent.
                    appHelpers.mess(getActivity(),  (ViewGroup)view.findViewById(R.id.custom_toast_layout_id), messageInt != 0 ? getResources().getString(messageInt) : _message,"error", false);



                } else {
                    Bundle data = new Bundle();
                    data.putString("title", getResources().getString(R.string.edit_reward_card));
                    data.putSerializable("reward_data", _source);
                    data.putSerializable("product_data", productsList);
                    data.putSerializable("serviec_data", servicesList);
                    ((MyApp) getActivity()).openFragment("RewardFragment", true, data);
                }
            }
        });


        list.setLayoutManager(new LinearLayoutManager(getContext()));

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

                // An offset of 0 means the list is at its top, so the shade is hidden there and
                // shown once the list has scrolled.
                if(recyclerView.computeVerticalScrollOffset()==0){
                    hideShade();
                } else {
                    displayShade();
                }

            }
        });

        // Called after the adapter is set, so the empty message matches the list just parsed or
        // reused.
        displayNoListData();

        ((MyApp) getActivity()).closePB();

    }

    private void displayNoListData() {

        // If rewardsList is null, for example after a failed first parse, the exception is
        // swallowed and the empty-state view stays as it was.
        try{

            if (rewardsList.size() == 0) {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                ((TextView) getActivity().findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.noloyaltyyet));
            } else {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.GONE);
            }
        } catch (Exception e){


        }

        
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reverses the label, option menu and add item changes made in onCreateView.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        ((MyApp) getActivity()).hideFinalLabel();

        ((MyApp) getActivity()).showOptionMenu();

        ((MyApp) getActivity()).mAdd.setVisible(false);

    }

    @Override
    public void getResponse(int _callBack, Object _response) {

        // A reply that arrives after the fragment has left its activity is dropped.
        if (getActivity() == null) {
            return;
        }

        ((MyApp) getActivity()).closePB();

        if (_callBack == GET_REWARDS) {

            try {

                // The reply is parsed from its string form. On a JSONException the list is left as
                // it was, with the progress bar already closed above.
                fillList(new JSONObject(_response.toString()));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
