/*
 * Shows the app's pages as a drag-reorderable list built on DragItemAdapter, and lets the user
 * hide or show each page. Each row shows the page's name, its mobile name and an icon that Picasso
 * loads from the session's storage URL. A tap on the row goes straight to the listener with an
 * empty comment. A tap on the visibility icon stores the item and its row layout in the last*
 * fields and asks appManager to change the page's visibility. getResponse later reads those fields
 * to restyle that row, so a second tap before the reply arrives overwrites them.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeDex.MyApp;
import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.PTBizModData;
import com.models.appManager;
import com.talnonor.R;
import com.squareup.picasso.Picasso;
import com.woxthebox.draglistview.DragItemAdapter;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ParserError", "ParserError"})
public class AdminAppPagesAdapter extends DragItemAdapter<PTBizModData, AdminAppPagesAdapter.ViewHolder> implements appManager.OnTaskComplete {

    // Used for inflating rows, resolving colours and drawables, and Picasso, and cast to MyApp in
    // getResponse, so it must be a MyApp.
    private Activity activity;
    private final OnItemClickListener listener;
    // Handed to every ViewHolder so DragItemAdapter knows which child view starts a drag; the
    // long-press flag next to it is passed along the same way.
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    private myImageLoader imageLoader;
    private appManager manager;
    // Set on a visibility tap and read in getResponse; lastLayout is the tapped row's
    // contentWrapper, whose child views are restyled once the reply confirms the change.
    private PTBizModData lastItem;
    private int lastPosition;
    private View lastLayout;

    public boolean  isScrolling;
    public boolean activitySwitchFlag = false;
    public boolean dragMode = false;
    // Read on each bind; when false, the drag image is set to GONE.
    public boolean canDrag;
    // Passed to each appManager created on a visibility tap, so it needs to be set before the
    // first tap.
    public PTAppData appData;

    public interface OnItemClickListener { void onItemClick(PTBizModData item, int pos, String comment);}

    public AdminAppPagesAdapter(Activity activity, ArrayList<PTBizModData> list, int dragHandleId, boolean dragOnLongPress, OnItemClickListener listener) {

        this.activity = activity;
        this.listener = listener;
        mGrabHandleId = dragHandleId;
        mDragOnLongPress = dragOnLongPress;
        imageLoader = new myImageLoader(this.activity);

        // Gives the list to DragItemAdapter, which holds it as mItemList; the count, id and bind
        // methods below all read from it.
        setItemList(list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(this.activity).inflate(R.layout.list_selector_app_page, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Lets DragItemAdapter do its own binding before the row content is filled in.
        super.onBindViewHolder(holder, position);
        holder.bindList(mItemList.get(position), listener, position);
    }

    @Override
    public long getUniqueItemId(int position) {
        // Drag tracking needs a stable numeric id per row, so biz_mod_id must parse as a long:
        // "12" becomes 12L, and a non-numeric id throws NumberFormatException.
        return Long.parseLong(mItemList.get(position).getBiz_mod_id());
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same view type, so all holders come from the same layout.
        return 401;
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {
        TextView listTitle;
        TextView listDescription;
        ImageView dragImage;
        ImageView visibleImage;
        ImageView levelIcon;
        RelativeLayout contentWrapper;

        public int pos;

        ViewHolder(final View itemView) {
            // Passes the grab handle id and long-press flag so the base holder can set up dragging
            // for this row.
            super(itemView, mGrabHandleId, mDragOnLongPress);

            listTitle = (TextView) itemView.findViewById(R.id.listTitle);
            listDescription = (TextView) itemView.findViewById(R.id.listDescription);
            dragImage = (ImageView) itemView.findViewById(R.id.dragImage);
            visibleImage = (ImageView) itemView.findViewById(R.id.visibleImage);
            levelIcon = itemView.findViewById(R.id.levelIcon);
            contentWrapper = itemView.findViewById(R.id.contentWrapper);
        }

        /**
         * Fills a possibly recycled holder, so both branches below set every view they style. The
         * click handlers capture the item and the position it had at bind time.
         */
        void bindList(final PTBizModData item, final OnItemClickListener listener, final int position) {
            listTitle.setText(item.getBiz_mod_name());
            listDescription.setText(item.getBiz_mod_mobile_name());
            appHelpers.changePngColor(dragImage, ContextCompat.getColor(activity, R.color.newsUpBotBackground));

            if(!canDrag){
                dragImage.setVisibility(View.GONE);
            }

            // Builds the icon URL from the storageUrl session value and the page id: for a storage
            // URL S and id 7, it loads "S/images/mobile_modules/mod7.png".
            Picasso.with(activity)
                    .load(String.format("%s/images/mobile_modules/mod%s.png",
                            appHelpers.getSession("storageUrl", activity),
                            item.getBiz_mod_id()
                    ))
                    .into(levelIcon);

            // Active pages get the visible icon, the normal background and black text; inactive
            // ones get the not-visible icon, the disabled background and disabled colours.
            if (item.isActive()){
                visibleImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.visible));
                appHelpers.changePngColor(visibleImage,
                        ContextCompat.getColor(activity, R.color.adminBlueDark));
                contentWrapper.setBackground(ContextCompat.getDrawable(activity, R.drawable.app_pages_back));
                listTitle.setTextColor(ContextCompat.getColor(activity, R.color.adminBlack));
                listDescription.setTextColor(ContextCompat.getColor(activity, R.color.adminBlack));
                appHelpers.changePngColor(levelIcon, ContextCompat.getColor(activity, R.color.adminBlack));
            }else {
                visibleImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.not_visible));
                contentWrapper.setBackground(ContextCompat.getDrawable(activity, R.drawable.app_pages_back_disabled));
                listTitle.setTextColor(ContextCompat.getColor(activity, R.color.admindisabled));
                listDescription.setTextColor(ContextCompat.getColor(activity, R.color.admindisabled));
                appHelpers.changePngColor(levelIcon, ContextCompat.getColor(activity, R.color.admindisabled));
            }

            // The page with id "1" gets no visibility toggle, so it cannot be hidden from this
            // list; other rows are set back to VISIBLE because holders are reused.
            if(item.getBiz_mod_id().equals("1")){
                visibleImage.setVisibility(View.GONE);
            }else {
                visibleImage.setVisibility(View.VISIBLE);
            }

            contentWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item, position,"");
                }
            });

            visibleImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Remembers which row is waiting for a reply, so getResponse can restyle it
                    // without rebinding.
                    lastItem = item;
                    lastPosition = position;
                    lastLayout = contentWrapper;

                    manager = new appManager(activity,appData,AdminAppPagesAdapter.this);
                    // Sends the wanted new state, "0" when the page is active and "1" when it is
                    // not. The item's own flag changes only after a successful response.
                    manager.hideAppPage(item.getBiz_mod_id(),item.isActive() ? "0" : "1");
                }
            });
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Reports the long click as handled.
            return true;
        }
    }

    @Override
    public void getResponse(int requestCode, Object resultData) {
        // Only replies tagged 310 are handled. The progress indicator is closed before parsing, so
        // it also closes when the JSON is malformed.
        if(requestCode == 310){
            ((MyApp)activity).closePB();
            try {
                JSONObject res = new JSONObject(resultData.toString());
                // A "code" of "1" means the change succeeded. Any other code sends the server's
                // "message" to the listener with position -2.
                if (res.getString("code").equals("1")){

                    // These lookups search within the stored contentWrapper, so the four ids must
                    // be its descendants in list_selector_app_page.
                    TextView listTitle = (TextView) lastLayout.findViewById(R.id.listTitle);
                    TextView listDescription = (TextView) lastLayout.findViewById(R.id.listDescription);
                    ImageView visibleImage = (ImageView) lastLayout.findViewById(R.id.visibleImage);
                    ImageView levelIcon = (ImageView) lastLayout.findViewById(R.id.levelIcon);

                    // Branches on the old flag: a page that was active gets the disabled styling
                    // and is marked inactive, and the other way round.
                    if (lastItem.isActive()) {
                        visibleImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.not_visible));
                        lastLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.app_pages_back_disabled));
                        listTitle.setTextColor(ContextCompat.getColor(activity, R.color.admindisabled));
                        listDescription.setTextColor(ContextCompat.getColor(activity, R.color.admindisabled));
                        appHelpers.changePngColor(levelIcon, ContextCompat.getColor(activity, R.color.admindisabled));
                        lastItem.setActive(false);

                    } else {
                        visibleImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.visible));
                        lastLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.app_pages_back));
                        listTitle.setTextColor(ContextCompat.getColor(activity, R.color.adminBlack));
                        listDescription.setTextColor(ContextCompat.getColor(activity, R.color.adminBlack));
                        appHelpers.changePngColor(levelIcon, ContextCompat.getColor(activity, R.color.adminBlack));

                        lastItem.setActive(true);
                    }
                    // Rebinds all rows, so recycled holders reflect the flipped flag.
                    notifyDataSetChanged();

                }else {
                    listener.onItemClick(lastItem,-2,res.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
