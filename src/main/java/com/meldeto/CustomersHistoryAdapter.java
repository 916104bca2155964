/*
 * Lists a customer's history entries in a RecyclerView, one row per CustomerHistory showing its
 * creation date and its status text. onCreateViewHolder inflates the layout passed to the
 * constructor, and onBindViewHolder passes the entry at that position to MyHolder.bindList.
 * bindList sets both texts and forwards row taps and long presses to the two listener interfaces
 * with the bound item.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.dataManagement.CustomerHistory;
import com.talnonor.R;

import devTools.myImageLoader;

import java.util.ArrayList;

@SuppressLint({"ParserError","ParserError"})
public class CustomersHistoryAdapter extends RecyclerView.Adapter<CustomersHistoryAdapter.MyHolder>  {
    //VIEWS
    private int layoutID;
    private Activity activity;
    // Holds only the most recently inflated row; each onCreateViewHolder call overwrites it, while
    // each holder keeps its own reference to its row.
    private View convertView;
    //LOADING IMAGE
    public myImageLoader imageLoader;
    // The constructor replaces this empty list with the caller's list object, which is the one
    // read afterwards.
    private ArrayList<CustomerHistory> levelsList = new ArrayList<>();
    //SCROLLING
    public boolean isScrolling;
    //SWITCH
    public boolean activitySwitchFlag = false;

    //CLICK
    private final OnItemClickListener listener;
    //CLICK
    private final OnItemLongClickListener longListener;

    public interface OnItemClickListener {
        void onItemClick(CustomerHistory item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(CustomerHistory item);
    }




    //INITIALLIZE ADAPTER
    public CustomersHistoryAdapter(Activity activity, ArrayList<CustomerHistory> listFromServer, int layoutID, OnItemClickListener listener, OnItemLongClickListener longListener){

        this.activity = activity;
        this.levelsList = listFromServer;
        this.layoutID = layoutID;
        this.listener = listener;
        this.longListener = longListener;
        //LOADING IMAGE
        this.imageLoader = new myImageLoader(this.activity);


    }


    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //LAYOUT OF EACH ROW
        convertView = LayoutInflater.from(activity).inflate(layoutID,parent, false);
        return new MyHolder(convertView);

    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        //POPULATE LAYOUT FIELDS FROM LIST ROW
        holder.bindList(levelsList.get(position), listener, longListener);
    }

    @Override
    public int getItemCount() {
        return levelsList.size();
    }

    //HOLDER
    class MyHolder extends RecyclerView.ViewHolder {


        TextView historyDate;
        TextView historyAction;
        public int pos;



        //VIEW ELEMENTS HOLDER
        MyHolder(View convertViewItem) {
            super(convertViewItem);

            historyDate = (TextView) convertViewItem.findViewById(R.id.historyDate);
            historyAction = (TextView) convertViewItem.findViewById(R.id.historyAction);

        }

        //BIND FIELDS FROM LIST
        void bindList(final CustomerHistory item, final OnItemClickListener listener, final OnItemLongClickListener longListener) {

             String elementDate = item.getCreated().trim();
             // Backslash-escaped quotes become plain quotes, so a stored It\'s shows as It's; the
             // status line below gets the same treatment.
             elementDate = elementDate.replaceAll("\\\\\'","\'").replaceAll("\\\\\"","\"");
             historyDate.setText(elementDate);

            String elementHeader = item.getStatus().trim();
            elementHeader = elementHeader.replaceAll("\\\\\'","\'").replaceAll("\\\\\"","\"");
            historyAction.setText(elementHeader);

            //VIEWS ITEM CLICK
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both listeners are called without a null check, so the constructor must be
                    // given non-null ones.
                    listener.onItemClick(item);
                }
            });


            //VIEWS ITEM CLICK LONG
            itemView.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    longListener.onItemLongClick(item);
                    // Returning false leaves the long press unconsumed, so a plain click may also
                    // reach the row when the finger lifts.
                    return false;
                }
            });

        }

    }

}
