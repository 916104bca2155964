/*
 * Shows one customer's name, email and picture, then fetches that customer's full data and lists
 * their loyalty cards. The fetch answers in getResponse, whose GET_CUSTOMER_DATA branch calls
 * fillLoyalty to build the card list. Tapping a card records the card, its position and its redeem
 * layout in fields, then opens a confirmation popup whose OK button sends a punch request. The
 * PUNCH_CARD branch of getResponse reads those recorded fields, so it acts on whichever card was
 * tapped last. Depending on the server's result code it updates that card's stamp count in place,
 * removes the card, or shows an error.
 */
package com.lormeDex;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldeto.CustomersRewardAdapter;
import com.biz.dataManagement.PTCustomer;
import com.biz.dataManagement.PTCustomerData;
import com.biz.dataManagement.PTLoyaltyObject;
import com.models.customerManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerLoyaltyFragment extends extendAdminFragment implements View.OnClickListener, customerManager.OnTaskComplete {

    /**
     * Set in onCreate from the "customer_data" argument; setMainPage dereferences it right away,
     * so the argument is required.
     */
    PTCustomer customer;
    /**
     * Assigned only in the GET_CUSTOMER_DATA branch of getResponse, just before fillLoyalty reads
     * it.
     */
    PTCustomerData custData;
    /**
     * The same list object is handed to the adapter, so changes made in getResponse show once
     * notifyDataSetChanged is called.
     */
    private ArrayList<PTLoyaltyObject> loyaltyCardsData;

    CustomersRewardAdapter adapterRewardCards = null;


    /**
     * These three fields hold the card tapped most recently; a second tap before the punch reply
     * arrives overwrites them.
     */
    private LinearLayout lastRedeemLayout;
    private int lastPosition = 0;
    private PTLoyaltyObject lastItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same "customer_data" key is used when txtMore opens CustomerFragment, so the next
        // fragment gets this customer object.
        customer = (PTCustomer) getArguments().getSerializable("customer_data");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is stored in the inherited view field before anything else, because
        // setMainPage and fillLoyalty find their widgets through it.
        view = inflater.inflate(R.layout.admin_preview_cust_loyalty_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);


        setMainPage();


        return view;
    }


    private void setMainPage(){

        String name = customer.getCust_first_name().trim();
        // The regex matches a backslash followed by a quote, so a stored name like O\'Brien is
        // shown as O'Brien; the next line does the same for double quotes.
        name = name.replaceAll("\\\\'","'");
        name = name.replaceAll("\\\\\"","\"");
        TextView txtName = (TextView) view.findViewById(R.id.txtName);
        txtName.setText(name);
        TextView txtEmail = (TextView) view.findViewById(R.id.txtEmail);
        // With no email the TextView keeps whatever text the layout gives it.
        if (!appHelpers.isNullOrEmpty(customer.getCust_email())){
            String customerEmail = customer.getCust_email().trim();
            customerEmail = customerEmail.replaceAll("\\\\'","'");
            customerEmail = customerEmail.replaceAll("\\\\\"","\"");
            txtEmail.setText(customerEmail);
        }

        ImageView imgButton = (ImageView) view.findViewById(R.id.imgButton);
        // The picture URL is built as "<talnonorUrl>/cust_pic/<biz_id>/<cust_pic>"; any exception,
        // such as a null cust_pic on trim, is caught so the rest of the page still loads.
        try {
            imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/cust_pic/%s/%s", appHelpers.getSession("talnonorUrl", getActivity()), customer.getBiz_id(), customer.getCust_pic().trim()), customer.getCust_pic().trim()), getActivity(), imgButton, String.format("customers/%s", customer.getBiz_id()), 30, 30, R.drawable.avatar);
        }catch (Exception e){
            e.printStackTrace();
        }

        TextView txtMore = (TextView)view.findViewById(R.id.txtMore);
        txtMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putSerializable("customer_data", customer);
                ((MyApp)getActivity()).openFragment("CustomerFragment", true, data);
            }
        });


        // Runs asynchronously; nothing about the cards is shown until getResponse receives the
        // reply.
        new customerManager(this).getCustomerFromServer(customer.getBiz_id(), customer.getCust_id());
    }

    private void fillLoyalty(){

        loyaltyCardsData = custData.getLoyaltyCards();
        // An empty card list hides the RecyclerView and shows the noRewardCards view instead.
        if (loyaltyCardsData.size() > 0 ){

            adapterRewardCards = new CustomersRewardAdapter(getActivity(), loyaltyCardsData, R.layout.admin_preview_reward_element, new CustomersRewardAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(final PTLoyaltyObject item, LinearLayout redeemLayout, int position) {

                    // Stored for the PUNCH_CARD branch of getResponse, which runs later and has no
                    // other way to know which card was punched.
                    lastRedeemLayout = redeemLayout;
                    lastPosition=position;
                    lastItem = item;

                    ((MyApp)getActivity()).openBlackPopup("", true);
                    // The popup content is inflated straight into the activity's popupData
                    // container (attachToRoot is true).
                    LinearLayout popupData = (LinearLayout)getActivity().findViewById(R.id.popupData);

                    LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                    LinearLayout userPopview = (LinearLayout) layoutInflater.inflate(R.layout.admin_popup_punch, popupData, true);

                    LinearLayout cuponCut = (LinearLayout)userPopview.findViewById(R.id.cuponCut);
                    TextView codeLabel = (TextView)userPopview.findViewById(R.id.codeLabel);
                    String code = item.getHeader();
                    codeLabel.setText(code);

                    // The cast assumes the cuponCut background is a GradientDrawable; setStroke
                    // draws a 3 px white dashed border with 25 px dashes and 25 px gaps.
                    GradientDrawable background = (GradientDrawable) cuponCut.getBackground();
                    background.setStroke(3,ContextCompat.getColor(getContext(), R.color.white),25,25);

                    TextView header = (TextView)userPopview.findViewById(R.id.header);
                    // Shows the count the card will reach: stamps "4" and stamp_number "10" give
                    // "<sure_to_punch> 5/10?"; a non-numeric stamps value makes parseInt throw.
                    String txt = String.format("%s %s/%s?", getResources().getString(R.string.sure_to_punch), Integer.parseInt(item.getStamps()) + 1, item.getStamp_number());
                    header.setText(txt);

                    // The OK button lives in the activity and is given a new listener on each tap,
                    // so it always punches the card captured by this closure.
                    ImageView btnOkPopUp = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);
                    btnOkPopUp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // When offline only an error toast is shown; the progress indicator is
                            // started only when a request is actually sent, and getResponse closes
                            // it.
                            if (appHelpers.isOnline(getContext())) {
                                ((MyApp)getActivity()).showPB("");
                                new customerManager(CustomerLoyaltyFragment.this).punchLoyalty(((MyApp)getActivity()).appData.getAppId(), item.getCustomer_card_id(), item.getCard_id(), customer.getCust_id());

                            } else {
                                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                            }
                        }
                    });

                }
            }, new CustomersRewardAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(PTLoyaltyObject item) {

                }
            });

            // A vertical LinearLayoutManager is set each time cards are loaded, before the adapter
            // is attached.
            RecyclerView listRewardCards = (RecyclerView) view.findViewById(R.id.listRewardCards);
            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            listRewardCards.setLayoutManager(llm);

            listRewardCards.setAdapter(adapterRewardCards);
        } else {
            view.findViewById(R.id.listRewardCards).setVisibility(View.GONE);
            view.findViewById(R.id.noRewardCards).setVisibility(View.VISIBLE);
        }

    }



    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Runs on every return to this fragment, so the activity's background and outer customer
        // UI are set again each time.
        super.onResume();


        ((MyApp)getActivity()).setMyAppBackImage(R.drawable.customer_actions_bg);
        ((MyApp)getActivity()).setOuterFragmetUICustomer();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }



    @Override
    public void onClick(View view) {


        // Clicks are passed straight to the base class.
        super.onClick(view);
    }



    @Override
    public void getResponse(int requestCode, Object result) {
        // A reply can arrive after the fragment has left its activity; it is then dropped before
        // any UI call could fail.
        if (getActivity() == null) {
            return;
        }

        ((MyApp)getActivity()).closePB();

        if (requestCode == GET_CUSTOMER_DATA){

            custData = (PTCustomerData) result;

            fillLoyalty();

        }

        // The reply is parsed as a JSON object with "result" and "message" fields.
        if (requestCode == PUNCH_CARD){
            try {

                JSONObject oResponse = new JSONObject(result.toString());
                // Any result other than "0" counts as a successful punch; "0" goes to the error
                // branch below.
                if (!oResponse.getString("result").equals("0")) {

                    // The new count is taken from lastItem before any setter runs, e.g. "7"
                    // becomes 8.
                    int int_stamps = Integer.parseInt(lastItem.getStamps()) + 1;

                    // Result "2" removes the card at lastPosition and shows the fully punched
                    // message instead of updating the count.
                    if (oResponse.getString("result").equals("2")){
                        loyaltyCardsData.remove(lastPosition);
                        adapterRewardCards.notifyDataSetChanged();
                        appHelpers.showSnackBar(view, getResources().getString(R.string.fully_punched));
                    } else   if (oResponse.getString("result").equals("3")){
                        lastItem.setStamps(String.valueOf(int_stamps));
                        loyaltyCardsData.get(lastPosition).setStamps(String.valueOf(int_stamps));
                        lastItem.setCustomer_card_id(oResponse.getString("message"));
                        loyaltyCardsData.get(lastPosition).setCustomer_card_id(oResponse.getString("message"));
                        adapterRewardCards.notifyDataSetChanged();
                        appHelpers.showSnackBar(view, getResources().getString(R.string.punched_successfully));
                    } else {
                        lastItem.setStamps(String.valueOf(int_stamps));
                        loyaltyCardsData.get(lastPosition).setStamps(String.valueOf(int_stamps));
                        adapterRewardCards.notifyDataSetChanged();
                        appHelpers.showSnackBar(view, getResources().getString(R.string.punched_successfully));
                    }
                    ((MyApp)getActivity()).closePopUp();

                } else {

                    // The server message is looked up as a string resource name; an unknown name
                    // gives 0, and the message itself is shown then.
                    int key = getActivity().getResources().getIdentifier(oResponse.getString("message"), "string", getActivity().getPackageName());

                    // The toast container is looked up in this fragment's view here, not in the
                    // activity.
                    appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), key != 0 ? getResources().getString(key) : oResponse.getString("message"), "error", false);

                }
            } catch (JSONException e) {
                // On malformed JSON the error is only printed, and the popup stays open because
                // closePopUp is never reached.
                e.printStackTrace();
            }
        }

    }
}
