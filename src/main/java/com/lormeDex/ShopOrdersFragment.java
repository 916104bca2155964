/*
 * Shows the admin list of shop orders in a RecyclerView, fetched page by page from the server
 * through shopManager, and lets the admin change an order's status or payment status or open its
 * details. onCreateView either starts a fetch or rebuilds the adapter from the orders already
 * held. All server replies come back through getResponse, which dispatches on the tag: a first
 * page goes to fillList, a further page to fillListLoadMore, and an edit confirmation patches the
 * edited row. The edit popups store the row and the chosen value in fields, and getResponse reads
 * them back when the server answers.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meldeto.CustomersOrderAdapter;
import com.biz.dataManagement.PTLoyaltyObject;
import com.biz.dataManagement.PTOrderObject;
import com.models.shopManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopOrdersFragment extends extendAdminFragment implements View.OnClickListener, shopManager.OnTaskComplete {

    /**
     * Value and label chosen in the open edit popup, kept until the server reply arrives so
     * getResponse can write them into the edited order.
     */
    private String selectedStatusText;
    private String selectedStatus;
    ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<>();
    RecyclerView list;
    /**
     * Backing list shared with the adapter; while a further page is loading, its last slot holds a
     * null placeholder row.
     */
    ArrayList<PTOrderObject> orderCardsData;
    /**
     * Tags that getResponse compares against to tell a first-page reply from a load-more reply.
     */
    static int GET_ORDERS = 13;
    static int LOAD_MORE_ORDERS = 15;
    ArrayList<PTOrderObject> orderCardsDataNew;
    CustomersOrderAdapter adapterOrders = null;
    /**
     * Row index and order object of the popup currently being edited; set when a popup opens and
     * read in getResponse once the change is confirmed.
     */
    private int lastPosition = 0;
    private PTLoyaltyObject lastItem;
    private PTOrderObject lastOrder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.admin_preview_list_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.shop_orders));
        ((MyApp) getActivity()).hideOptionMenu();
        ((MyApp) getActivity()).showFAB();
        setSpaceHeight();
        list = (RecyclerView) view.findViewById(R.id.listBtnList);
        // A fresh fetch happens when no orders are held yet or when the activity's formeSaved flag
        // is set; otherwise the held list is shown again without a network call.
        if (orderCardsData == null || ((MyApp) getActivity()).formeSaved) {
            ((MyApp) getActivity()).showPB("");
            shopManager shopManager = new shopManager(getActivity(), this);
            // Offset 0 requests the first page; the reply reaches getResponse and is handled by
            // fillList.
            shopManager.getOrdersFromServer(0);
        } else {
            fillList(null);
        }
        return view;
    }

    /**
     * Builds a new adapter and wires its click, load-more and scroll handling; called with the
     * server's JSON array, or with null to reuse orderCardsData as it is.
     */
    private void fillList(JSONArray items) {
        if (items != null) {
            // The JSON is handed to shopManager.fillDataOrderss before being converted into the
            // PTOrderObject list that the adapter shows.
            shopManager.fillDataOrderss(items);
            orderCardsData = shopManager.getOrdersListFromJson(items);
        }
        adapterOrders = new CustomersOrderAdapter(getActivity(), orderCardsData, R.layout.admin_preview_order_element, new CustomersOrderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final PTOrderObject item, int position, String action) {
                // Opens the order-status popup, pre-selects the current status and sends the
                // chosen one when OK is tapped.
                if (action.equals("edit")) {
                    lastPosition = position;
                    lastOrder = item;
                    ((MyApp) getActivity()).openBlackPopup("", true);
                    LinearLayout popupDataBox = (LinearLayout) getActivity().findViewById(R.id.popupData);
                    final LinearLayout admin_popup_text = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_edit_order, popupDataBox, true);
                    TextView header = (TextView) admin_popup_text.findViewById(R.id.header);
                    header.setText(getResources().getString(R.string.edit_status_header).replace("#order_number#", item.getOrderLongID()));

                    final RadioGroup radioGroupBox = (RadioGroup) admin_popup_text.findViewById(R.id.radioGroupBox);
                    // Order status ids are 1-based while radio children are 0-based, so status "3"
                    // checks child 2.
                    RadioButton rb = (RadioButton) radioGroupBox.getChildAt(Integer.parseInt(item.getOrderStatus()) - 1);
                    rb.setChecked(true);
                    ImageView btnOkPopUp = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);
                    btnOkPopUp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (appHelpers.isOnline(getContext())) {
                                // Reverses the mapping above: checked child 1 is sent as status
                                // "2".
                                int index = radioGroupBox.indexOfChild(admin_popup_text.findViewById(radioGroupBox.getCheckedRadioButtonId()));
                                String status = String.valueOf(index + 1);
                                selectedStatus = status;
                                RadioButton rb = (RadioButton) radioGroupBox.getChildAt(index);
                                selectedStatusText = rb.getText().toString();
                                ((MyApp) getActivity()).showPB("");
                                // The reply is handled in getResponse under EDIT_ORDER, which
                                // closes the popup and updates the row.
                                new shopManager(ShopOrdersFragment.this).setOrderStatus(((MyApp) getActivity()).appData.getAppId(), item.getOrderServerID(), status);

                            } else {
                                // When offline, nothing is sent and the popup stays open.
                                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");

                            }
                        }
                    });

                }
                // Same flow as status editing, but for the payment status.
                if (action.equals("payment_edit")) {
                    lastPosition = position;
                    lastOrder = item;
                    ((MyApp) getActivity()).openBlackPopup("", true);
                    LinearLayout popupDataBox = (LinearLayout) getActivity().findViewById(R.id.popupData);
                    final LinearLayout admin_popup_text = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_edit_paid, popupDataBox, true);
                    TextView header = (TextView) admin_popup_text.findViewById(R.id.header);
                    header.setText(getResources().getString(R.string.edit_payment_status_header).replace("#order_number#", item.getOrderLongID()));

                    final RadioGroup radioGroupBox = (RadioGroup) admin_popup_text.findViewById(R.id.radioGroupBox);
                    // Payment status ids map to radio children without an offset, so id "0" checks
                    // child 0.
                    RadioButton rb = (RadioButton) radioGroupBox.getChildAt(Integer.parseInt(item.getPaymentStatusId()));
                    rb.setChecked(true);
                    ImageView btnOkPopUp = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);
                    btnOkPopUp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (appHelpers.isOnline(getContext())) {
                                int index = radioGroupBox.indexOfChild(admin_popup_text.findViewById(radioGroupBox.getCheckedRadioButtonId()));
                                // The checked child's index is sent as is, so child 2 becomes
                                // payment status "2".
                                String status = String.valueOf(index);
                                selectedStatus = status;
                                RadioButton rb = (RadioButton) radioGroupBox.getChildAt(index);
                                selectedStatusText = rb.getText().toString();
                                ((MyApp) getActivity()).showPB("");
                                new shopManager(ShopOrdersFragment.this).setOrderPaymentStatus(((MyApp) getActivity()).appData.getAppId(), item.getOrderServerID(), status);

                            } else {
                                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");

                            }
                        }
                    });

                }

                // Opens the order-info fragment, passing the whole order as a Serializable
                // together with the app id and module count from appData.
                if (action.equals("details")) {
                    ((MyApp) getActivity()).showFinalLabel(String.format("%s %s", getResources().getString(R.string.menu_label_375), item.getOrderLongID()));
                    Bundle dataBundle = new Bundle();
                    dataBundle.putString("Label", "");
                    dataBundle.putString("Layout", "order");
                    dataBundle.putString("ms_view_type", "Order_info");
                    dataBundle.putString("modID", "9");
                    dataBundle.putString("biz_id", ((MyApp) getActivity()).appData.getAppId());
                    dataBundle.putString("biz_num_mod", ((MyApp) getActivity()).appData.getNumberOfModules());
                    dataBundle.putString("biz_mod_mod_name", String.format("%s %s", getResources().getString(R.string.menu_label_375), item.getOrderLongID()));
                    dataBundle.putSerializable("order_data", item);
                    dataBundle.putString("payment_status", "1");
                    ((MyApp) getActivity()).openFragment("Order_info_Fragment", true, dataBundle);
                }

            }
        }, new CustomersOrderAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(PTOrderObject item) {
            }
        }, list, new CustomersOrderAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A null entry is appended as a loading row and announced to the adapter before
                // the request goes out; fillListLoadMore removes it again.
                orderCardsData.add(null);
                adapterOrders.notifyItemInserted(orderCardsData.size() - 1);
                shopManager shopManager = new shopManager(getActivity(), ShopOrdersFragment.this);
                // After the placeholder is added, size() - 1 equals the number of real orders, so
                // that count is the offset. With 20 orders loaded, the placeholder sits at index
                // 20 and the next page starts at 20.
                shopManager.getOrdersFromServer(orderCardsData.size() - 1, LOAD_MORE_ORDERS);

            }
        });
        adapterOrders.fromOrders = true;
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapterOrders);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int scrollViewOffset = recyclerView.computeVerticalScrollOffset();
                // Offset 0 means the list is scrolled to the top, so the shade under the header is
                // hidden; any other offset shows it.
                if (scrollViewOffset == 0) {
                    hideShade();
                } else {
                    displayShade();

                }

            }
        });
        // Run after the adapter is set so the empty-list label matches the data just loaded.
        displayNoListData();
        ((MyApp) getActivity()).closePB();
    }

    /**
     * Appends a further page: removes the loading placeholder first, then adds the new orders.
     */
    private void fillListLoadMore(JSONArray items) {
        orderCardsData.remove(orderCardsData.size() - 1);
        // After the removal, size() equals the index the placeholder had, so this notifies the
        // right position.
        adapterOrders.notifyItemRemoved(orderCardsData.size());
        // isLoading is reset only when items are present, so only a non-null reply re-enables
        // further load-more requests.
        if (items != null) {
            orderCardsDataNew = shopManager.getOrdersListFromJson(items);
            for (PTOrderObject kart : orderCardsDataNew) {
                orderCardsData.add(kart);
            }
            adapterOrders.notifyDataSetChanged();
            adapterOrders.isLoading = false;
        }
    }

    /**
     * Shows the "no results" label when the list is empty and hides it otherwise; any exception
     * from the lookups is caught and ignored.
     */
    private void displayNoListData() {
        try {
            if (orderCardsData.size() == 0) {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                ((TextView) getActivity().findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.menu_label_376));
            } else {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Restores the activity chrome that onCreateView changed: the title label and the option menu.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).showOptionMenu();

    }

    @Override
    public void getResponse(int tag, Object result) {
        if (tag == GET_ORDERS) {
            try {
                JSONArray json = new JSONArray(result.toString());
                fillList(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        if (tag == LOAD_MORE_ORDERS) {
            try {
                JSONArray json = new JSONArray(result.toString());
                fillListLoadMore(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // A status edit is applied to the stored order and to the row at lastPosition without
        // reading the reply's content.
        if (tag == EDIT_ORDER) {
            ((MyApp) getActivity()).closePopUp();
            lastOrder.setOrderStatus(selectedStatus);
            lastOrder.setOrderStatusName(selectedStatusText);
            orderCardsData.get(lastPosition).setOrderStatus(selectedStatus);
            orderCardsData.get(lastPosition).setOrderStatusName(selectedStatusText);
            adapterOrders.notifyDataSetChanged();
            appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved));
            ((MyApp) getActivity()).closePB();
        }
        // A payment edit is applied only when the reply's "result" is "1"; in every case the popup
        // and progress bar are closed first.
        if (tag == EDIT_ORDER_PAYMENT) {
            ((MyApp) getActivity()).closePopUp();
            ((MyApp) getActivity()).closePB();
            try {
                JSONObject json = new JSONObject(result.toString());
                if (json.getString("result").equals("1")) {
                    lastOrder.setPaymentStatusId(selectedStatus);
                    lastOrder.setPaymentStatus(selectedStatusText);
                    orderCardsData.get(lastPosition).setPaymentStatusId(selectedStatus);
                    orderCardsData.get(lastPosition).setPaymentStatus(selectedStatusText);
                    adapterOrders.notifyDataSetChanged();
                    appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved));
                } else {
                    // The server's "message" is treated as a string-resource name. getIdentifier
                    // returns 0 when there is no such resource, in which case the raw message text
                    // is shown instead.
                    int mess_id = getActivity().getResources().getIdentifier(json.getString("message"), "string", getActivity().getPackageName());
                    appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), mess_id != 0 ? getResources().getString(mess_id) : json.getString("message"), "error", false);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
