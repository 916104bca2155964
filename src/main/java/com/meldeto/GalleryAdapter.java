/*
 * Shows a list of PTBizLevelData items as image cells in a RecyclerView, inflating the
 * caller-supplied layout for each cell and loading each item's icon through one shared
 * myImageLoader. Taps and long presses on a cell are passed to the two listeners along with the
 * bound item. The adapter works directly on the list it was given, so addItem, update and clear
 * change the caller's list and then notify the RecyclerView.
 */
package com.meldeto;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.biz.dataManagement.PTBizLevelData;
import com.talnonor.R;

import devTools.myImageLoader;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyHolder> {

    /**
     * Kept by reference, not copied, so changes made by the caller or by the methods below both
     * change what is displayed.
     */
    private ArrayList< PTBizLevelData > levelsList;
    public myImageLoader imageLoader;
    public String modID = "0";
    private Activity activity;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;
    private int layoutID;

    public interface OnItemClickListener {
        void onItemClick(PTBizLevelData item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTBizLevelData item);
    }

    public GalleryAdapter(Activity a, ArrayList< PTBizLevelData > d, int layoutID, OnItemClickListener list, OnItemLongClickListener longList) {
        levelsList = d;
        activity = a;

        listener = list;
        longListener = longList;
        this.layoutID = layoutID;

        // One loader is created per adapter and shared by every holder through the inner class.
        imageLoader = new myImageLoader( activity );
    }

    public GalleryAdapter.MyHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        // attachToRoot is false because RecyclerView attaches the cell itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(activity).inflate(layoutID, parent, false);

        return new GalleryAdapter.MyHolder(view);
    }

    @Override
    public void onBindViewHolder( GalleryAdapter.MyHolder holder, int position ) {
        // The listeners are reattached on every bind, so a recycled cell always reports the item
        // it currently shows.
        holder.bindList(levelsList.get(position), listener, longListener);
    }

    @Override
    public int getItemCount() {
        return levelsList.size();
    }

    public void addItem( PTBizLevelData item) {
        this.levelsList.add( item );
        // The new item is the last one, so its index is size minus one, e.g. a list grown to 5
        // items notifies index 4.
        notifyItemInserted(this.levelsList.size() - 1);
    }

    public void update( ArrayList< PTBizLevelData> update ) {
        this.levelsList.clear();
        this.levelsList.addAll( update );
        notifyDataSetChanged();
    }

    public void clear() {
        this.levelsList.clear();
        notifyDataSetChanged();
    }

    class MyHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        MyHolder( View itemView ) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.image);
        }

        void bindList(final PTBizLevelData item, final OnItemClickListener listener, final OnItemLongClickListener longListener ) {
            // The tag records which icon this view was last bound to before the image load is
            // started.
            imageView.setTag( item.getLd_icon() );
            imageLoader.DisplayLiveFullImage( item.getLd_icon(), activity, imageView);

            itemView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    listener.onItemClick( item );
                }
            });

            itemView.setOnLongClickListener( new View.OnLongClickListener() {
                @Override
                public boolean onLongClick( View v ) {
                    longListener.onItemLongClick( item );

                    // Returning false leaves the long press unconsumed, so the framework may
                    // continue its own long-press handling.
                    return false;
                }
            });
        }
    }
}
