/*
 * Shows a customer's orders in a RecyclerView with paging: order rows, plus loading rows marked by
 * null entries in the list. A scroll listener added in the constructor asks the OnLoadMoreListener
 * for more data when the last visible row comes within visibleThreshold of the end. It then sets
 * isLoading, so no second request goes out until that flag is cleared. getItemViewType picks the
 * row kind, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills order rows
 * through MyHolder.bindList or starts the progress bar. Row taps and the options menu all report
 * to one OnItemClickListener with an action string naming the choice.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.biz.dataManagement.PTOrderObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

@SuppressLint({"ParserError","ParserError"})
public class CustomersOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    //VIEWS
    private int layoutID;
    private Activity activity;
    // A null entry anywhere in this list is shown as a loading row instead of an order.
    private ArrayList<PTOrderObject> ordersList = new ArrayList<>();
    //LOADING IMAGE
    public myImageLoader imageLoader;
    //SWITCH
    public boolean activitySwitchFlag = false;

    //CLICK
    private final OnItemClickListener listener;
    //CLICK
    private final OnItemLongClickListener longListener;

    //NO EXTRA PADDING ON ROWS WHEN SET
    public boolean fromOrders = false;

    // action is details for a row tap, and payment_edit or edit for the two options-menu entries.
    public interface OnItemClickListener {
        void onItemClick(PTOrderObject item, int position, String action);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTOrderObject item);
    }

    // Number of rows from the end at which a load is triggered.
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    private LinearLayoutManager linearLayoutManager;

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;


    private OnLoadMoreListener loadMoreListener;
    private RecyclerView mRecyclerView;
    public boolean isLoading;

    public boolean isScrolling;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }


    //INITIALLIZE ADAPTER
    public CustomersOrderAdapter(Activity activity, ArrayList<PTOrderObject> listFromServer, int layoutID, OnItemClickListener listener, OnItemLongClickListener longListener, RecyclerView mRecyclerView, OnLoadMoreListener loadMoreListener){

        this.activity = activity;
        this.ordersList = listFromServer;
        this.layoutID = layoutID;
        this.listener = listener;
        this.longListener = longListener;
        //LOADING IMAGE
        this.imageLoader = new myImageLoader(this.activity);

        this.loadMoreListener = loadMoreListener;
        this.mRecyclerView = mRecyclerView;
        //LOAD MORE WHEN SCROLLED NEAR THE END OF THE LIST
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The first scroll event only fetches the layout manager, so no load can start
                // before the second one. The cast needs a LinearLayoutManager or a subclass,
                // otherwise it throws ClassCastException.
                if(linearLayoutManager!=null){
                    totalItemCount = linearLayoutManager.getItemCount();
                    // Example: with 20 rows and the last visible row at index 18, 20 <= 18 + 2
                    // holds and a load starts; at index 17 it does not.
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    //DON'T LET ANOTHER LOAD BEFORE FIRST ONE IS DONE
                    if (!isLoading &&totalItemCount <= (lastVisibleItem+visibleThreshold)) {
                        if (loadMoreListener!=null) {
                            loadMoreListener.onLoadMore();
                        }

                        // Nothing in this class sets isLoading back to false, so no further load
                        // is requested until the public field is cleared from outside.
                        isLoading =true;
                    }
                }else {
                    linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                }


            }

        });



    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //LAYOUT OF EACH ROW
        if(viewType == VIEW_TYPE_ITEM){
        //ITEM
        View convertView = LayoutInflater.from(activity).inflate(layoutID,parent, false);
        return new MyHolder(convertView);
        }else{
        //LOADER
        View convertView = LayoutInflater.from(activity).inflate(R.layout.layout_loading_item,parent, false);
            // Loading rows always use layout_loading_item, whatever layoutID the constructor was
            // given.
            return new CustomersOrderAdapter.LoadingViewHolder(convertView);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //POPULATE LAYOUT FIELDS FROM LIST ROW
        if(holder instanceof MyHolder){
            // Only order rows reach here, because getItemViewType sends null entries to
            // LoadingViewHolder.
            PTOrderObject singleOrder = ordersList.get(position);
            ((MyHolder) holder).bindList(singleOrder, listener, longListener, position);
        }else if(holder instanceof LoadingViewHolder){
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }


    @Override
    public int getItemCount() {
        return ordersList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position must be within the list; a null at, say, the last position makes that row a
        // spinner while every other row binds as an order.
        return ordersList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    //HOLDER
    class MyHolder extends RecyclerView.ViewHolder {


        View masterView;

        TextView orderDate;
        TextView orderID;
        TextView orderTotal;
        TextView orderStatus;
        TextView editOrder;
        ImageView textViewOptions;
        ImageView ic_details;

        public int pos;

        //VIEW ELEMENTS HOLDER
        MyHolder(View convertViewItem) {
            super(convertViewItem);

            orderDate = (TextView) convertViewItem.findViewById(R.id.orderDate);
            orderID = (TextView) convertViewItem.findViewById(R.id.orderID);
            orderTotal = (TextView) convertViewItem.findViewById(R.id.orderTotal);
            orderStatus = (TextView) convertViewItem.findViewById(R.id.orderStatus);
            editOrder = (TextView) convertViewItem.findViewById(R.id.editOrder);
            textViewOptions =(ImageView) convertViewItem.findViewById(R.id.textViewOptions);
            ic_details = (ImageView)convertViewItem.findViewById(R.id.ic_details);

            masterView = convertViewItem;
        }

        //BIND FIELDS FROM LIST
        void bindList(final PTOrderObject item, final OnItemClickListener listener, final OnItemLongClickListener longListener, final int position) {

            // With fromOrders true the padding is not touched. Otherwise the first row gets 50dp
            // at the top and every row 25dp at the bottom, set in both branches so recycled
            // holders lose stale padding.
            if(!fromOrders){
                //FIRST PADDING FROM LIST
                if(position == 0){
                    masterView.setPadding(0, appHelpers.convertDpToPx(50),0,appHelpers.convertDpToPx(25));
                } else {
                    masterView.setPadding(0, 0,0,appHelpers.convertDpToPx(25));
                }
            }

            //ORDER DATE
            orderDate.setText(String.format("%s %s", appHelpers.getFormatedDateSQL(item.getOrderDate()),appHelpers.getFormatedTimeSQL(item.getOrderDate())));

            //ORDER ID
            orderID.setText(item.getOrderLongID());

            //ORDER TOTAL
            orderTotal.setText(String.format("%s %s", item.getTotal(),item.getCurrency()));

            //ORDER STATUS
            orderStatus.setText(item.getOrderStatusName());


            //VIEWS ITEM CLICK
            masterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Attached to masterView, which is the same view as the itemView used by the
                    // long-click listener.
                    listener.onItemClick(item, position, "details");
                }
            });

            //VIEWS ITEM CLICK LONG
            itemView.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    longListener.onItemLongClick(item);
                    return false;
                }
            });

            //OPTIONS LISTENER (EDIT OPTION)
            textViewOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // A new PopupMenu is built on each tap, anchored at the options icon and aligned to
            // its end.
            PopupMenu popup = new PopupMenu(activity, textViewOptions, Gravity.END);
            popup.inflate(R.menu.order_actions);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item2) {
            switch (item2.getItemId()) {
            case R.id.menuPayment:
            // Both menu choices report through the same listener as a row tap and are told apart
            // by the action string.
            listener.onItemClick(item, position, "payment_edit");
            break;
            case R.id.menuShiping:
            listener.onItemClick(item, position, "edit");
            break;
            }
            return false;
            }
            });

            // The menu is shown through MenuPopupHelper instead of popup.show() so that
            // setForceShowIcon can display the item icons; the cast relies on getMenu returning a
            // MenuBuilder.
            MenuPopupHelper menuHelper = new MenuPopupHelper(activity, (MenuBuilder) popup.getMenu(), textViewOptions);
            menuHelper.setForceShowIcon(true);
            menuHelper.setGravity(Gravity.END);
            menuHelper.show();


            }
           });

            // Re-tints the details icon with adminBlueDark on every bind.
            appHelpers.changePngColor(ic_details,ContextCompat.getColor(activity,R.color.adminBlueDark));
        }

    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder{

        ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            // The loading layout must contain a ProgressBar with id progressBar1, which
            // onBindViewHolder sets to indeterminate.
            progressBar = (ProgressBar)itemView.findViewById(R.id.progressBar1);

        }
    }



}
