/*
 * Shows the app's customers either as a members list or as a chat list, chosen by the "module"
 * argument. On first creation it requests customers from the server; the GET_CUSTOMERS reply
 * string is parsed into a JSON object and handed to fillList. fillList pulls
 * rows[0].customer_data, saves it to the database on a background thread and, at the same time,
 * builds the PTCustomer list on the calling thread. In chat mode the list is sorted before
 * display, and tapping a customer opens CustomerFragment or ChatFragment. If the view is rebuilt
 * while customersList is still held, the kept list is shown again without a new request.
 */
package com.lormeDex;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldeto.CustomersAdapter;
import com.biz.dataManagement.PTCustomer;
import com.global.globalConstants;
import com.models.customerManager;
import com.talnonor.R;

import devTools.MultiChainedComparator;
import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomersFragment extends extendAdminFragment implements View.OnClickListener, customerManager.OnTaskComplete {

    RecyclerView list;

    ArrayList<PTCustomer> customersList;
    /**
     * Only "customers" gives the members label and opens CustomerFragment; any other value gets
     * the chat label and opens ChatFragment, but sorting happens only for exactly "chat".
     */
    String module;

    myImageLoader imageLoader;

    ArrayList <HashMap <String,Object>> responseLevel = new ArrayList <HashMap <String,Object>> ();

    CustomersAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        module = getArguments().getString("module");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_list_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        // Requests CALL_PHONE each time the view is created while it is not granted;
        // PER_PERMISSIONS_PHONE identifies this request in the permission result.
        if ((ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(getActivity(),new String[] {Manifest.permission.CALL_PHONE},PER_PERMISSIONS_PHONE);
        }

        ((MyApp)getActivity()).setInnerFragmetUI(false, true);



        if (module.equals("customers")){
            ((MyApp)getActivity()).showFinalLabel(getResources().getString(R.string.members));
        } else {
            ((MyApp)getActivity()).showFinalLabel(getResources().getString(R.string.chat));
        }
        ((MyApp)getActivity()).hideOptionMenu();

        setSpaceHeight();


        list = (RecyclerView) view.findViewById(R.id.listBtnList);

        // A null list means nothing has been loaded yet; otherwise fillList(null) redisplays the
        // kept list.
        if (customersList == null){
            ((MyApp)getActivity()).showPB("");
            new customerManager(this).getCustomersFromServer(((MyApp)getActivity()).appData.getAppId(), 0, 1);
        } else {
            fillList(null);
        }


        return view;
    }


    private void fillList(final JSONObject response){
        if (response != null){

            // The database save parses its own copy of the array on a separate thread, so building
            // the list below does not wait for it.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // Expects a shape like {"rows":[{"customer_data":[...]}]}; a missing key
                        // throws, and the error is only printed.
                        JSONArray jArray = response.getJSONArray("rows").getJSONObject(0).getJSONArray("customer_data");
                        customerManager.saveCustomerToDB(jArray);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            t.start();

            try {
                JSONArray jArray = response.getJSONArray("rows").getJSONObject(0).getJSONArray("customer_data");
                customersList = customerManager.getCustomers(jArray);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Ensures the adapter always gets a list, even if no data was ever parsed.
        if (customersList == null) {
            customersList = new ArrayList<PTCustomer>();
        }



        if (module.equals("chat")){
            // Chained comparison: customers are ordered by the new-message comparator first, and
            // ties are broken by the last-seen comparator.
            Collections.sort(customersList, new MultiChainedComparator(PTCustomer.custNewMessageComparator,
                    PTCustomer.custLastSeenComparator
            ));
        }
        // Both modes use the chat_selector row layout; the module string tells the adapter which
        // mode it is in.
        adapter = new CustomersAdapter(getActivity(), customersList, R.layout.chat_selector, module, new CustomersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PTCustomer item) {
                Bundle data = new Bundle();
                data.putSerializable("customer_data", item);

                if (module.equals("customers")) {
                    ((MyApp) getActivity()).openFragment("CustomerFragment", true, data);
                } else {
                    ((MyApp) getActivity()).openFragment("ChatFragment", true, data);
                }


            }
        }, new CustomersAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(PTCustomer item) {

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
                if (recyclerView.computeVerticalScrollOffset() == 0){
                    hideShade();
                } else {
                    displayShade();
                }
            }
        });



        ((MyApp)getActivity()).closePB();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDetach() {
        // Undoes the label and option-menu changes made in onCreateView.
        super.onDetach();

        ((MyApp)getActivity()).hideFinalLabel();
        ((MyApp)getActivity()).showOptionMenu();
    }

    @Override
    public void getResponse(final int requestCode, final Object result) {

        // Replies that arrive after the fragment has left its activity are ignored completely.
        if (getActivity() != null) {
            ((MyApp) getActivity()).closePB();

            // Code 0 carries an error message string in result.
            if (requestCode == 0) {
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), (String) result, "error", false);
            }


            if (requestCode == globalConstants.GET_CUSTOMERS) {


                String result_data = (String) result;
                // An empty reply or "0" means there are no customers: the app navigates back and
                // shows the no_customers message.
                if (!appHelpers.isNullOrEmpty(result_data) && !result_data.equals("0")) {
                    JSONObject jArray = null;
                    try {
                        jArray = new JSONObject(result_data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // When parsing fails jArray stays null, so fillList reuses any list already
                    // loaded, or an empty one.
                    fillList(jArray);
                } else {
                    ((MyApp)getActivity()).globalGoBack();
                    appHelpers.showSnackBar(view, getResources().getString(R.string.no_customers));
                }

            }


        }
    }
}
