/*
 * Feeds a draggable admin list of PTBizLevelData rows, choosing a row layout from mod_id,
 * element_id and whether a row is a folder (md_content 0), and filling each row's text, icon and
 * controls. Taps go to the supplied OnItemClickListener; in element_id 12 lists a long press
 * switches the whole adapter into a multi-select mode in which later taps toggle each item's
 * toDelete flag. Each row's options menu edits the item by passing it as JSON to an edit fragment,
 * or sends a hide or delete request through the composerManager. The row involved is saved in the
 * last* fields so getResponse can apply the server's reply. mod_id, element_id, level and parent
 * are public and are read when rows are created and bound, so they need their values before the
 * list is shown.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeDex.MyApp;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.PTBizLevelData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.models.adminManager;
import com.models.composerManager;
import com.talnonor.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.woxthebox.draglistview.DragItemAdapter;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ParserError", "ParserError"})
public class AdminListAdapter extends DragItemAdapter<PTBizLevelData, AdminListAdapter.ViewHolder> implements composerManager.OnTaskComplete {

    public PTAppData appData;
    public boolean activitySwitchFlag = false;
    public boolean isScrolling;

    // True while multi-select is on; set by a long press and read by every bind, so a change only
    // shows after notifyDataSetChanged redraws the rows.
    public boolean dragMode = false;
    public boolean deleteMode = false; //multi selector control
    // Set together with deleteMode by the long press so that a click which follows the same
    // gesture is swallowed once, instead of unmarking the item just marked.
    private boolean turnDeleteMode = false;

    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    private Activity activity;
    public int element_id;
    private final OnItemClickListener listener;
    private myImageLoader imageLoader;
    private composerManager cm;
    public int mod_id;
    public int parent;
    public int level;

    // Item, position, overlay and menu entry of the latest hide or delete request, read back in
    // getResponse; only one request's context is held, so a second request sent before the first
    // reply replaces it.
    private PTBizLevelData lastItem;
    private MenuItem lastMenuItem;
    private LinearLayout lastLayout;
    private ImageView lastIcActive;
    private int lastPosition;
    private static final int DELETE_EMPLOYEE = 7;
    private static final int ACTIVATE_EMPLOYEE = 9;

    public interface OnItemClickListener {
        void onItemClick(PTBizLevelData item, int position, String action);
    }

    // The activity must be a MyApp, since the bind and response code cast it to open fragments and
    // to show or close the progress indicator. The list goes to DragItemAdapter through
    // setItemList and is read afterwards as mItemList.
    public AdminListAdapter(Activity activity, ArrayList<PTBizLevelData> list_data, int mGrabHandleId, boolean mDragOnLongPress, final OnItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.mGrabHandleId = mGrabHandleId;
        this.mDragOnLongPress = mDragOnLongPress;

        imageLoader = new myImageLoader(this.activity);
        setItemList(list_data);

        cm = new composerManager(activity, appData, this);
    }

    @Override
    public AdminListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // View type 400 marks folder rows (see getItemViewType); for mod_id 24 or 4 they use the
        // video folder layout, for any other mod_id the plain folder layout.
        if(viewType == 400){
            if(this.mod_id == 24 || this.mod_id == 4) view = LayoutInflater.from(activity).inflate(R.layout.list_selector_video_folder, parent, false);
            else view = LayoutInflater.from(activity).inflate(R.layout.list_selector_folder, parent, false);
        }else{

            // Item rows: mod_id 24, 3 and 4 each have their own layout, and mod_id 4 branches
            // again on element_id 12 to the photo layout; every other mod_id uses list_selector. A
            // view absent from the chosen layout comes back null from findViewById, which the
            // gradientShadeTop check in bindList relies on.
            if(this.mod_id == 24) view = LayoutInflater.from(activity).inflate(R.layout.list_selector_video, parent, false);
            else if(this.mod_id == 3) view = LayoutInflater.from(activity).inflate(R.layout.list_selector_news, parent, false);
            else if(this.mod_id == 4){
                if(this.element_id == 12) view = LayoutInflater.from(activity).inflate(R.layout.list_selector_gallery_photo, parent, false);
                else view = LayoutInflater.from(activity).inflate(R.layout.list_selector_gallery, parent, false);
            }
            else view = LayoutInflater.from(activity).inflate(R.layout.list_selector, parent, false);
        }

        return new AdminListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdminListAdapter.ViewHolder holder, int position) {
        // Lets DragItemAdapter do its own binding before the row content is filled in.
        super.onBindViewHolder(holder, position);

        PTBizLevelData list_data = mItemList.get(position);
        holder.bindList(list_data, this.listener, position);
    }

    @Override
    public int getItemViewType(int position) {
        PTBizLevelData list_data = mItemList.get(position);
        // For example, a row with md_content 0 gets type 400 and a folder layout, and any other
        // value gets 401.
        if(list_data.getMd_content() == 0) return 400;
        else return 401;
    }

    @Override
    public long getUniqueItemId(int position) {
        PTBizLevelData list_data = mItemList.get(position);
        // DragItemAdapter tracks items by this id as they move, so ld_row_id values need to differ
        // between rows.
        return list_data.getLd_row_id();
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    // Unmarks every item but leaves deleteMode as it is and does not redraw.
    public void clearDeleteStatus(){
        for (PTBizLevelData list_data : mItemList) {
            list_data.setToDelete(false);
        }
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {
        TextView listTitle;
        TextView listDescription;
        ImageView dragImage;
        ImageView textViewOptions;
        ImageView levelIcon;
        LinearLayout invisibleLayout;
        LinearLayout contentWrapper;
        ImageView invisibleIcon;
        LinearLayout gradientShadeTop;
        LinearLayout gradientShadeBottom;
        ImageView markIcon;
        ImageView photoShade; public int pos;

        ViewHolder(final View itemView) {
            // Passes the grab handle id and the long-press flag to DragItemAdapter.ViewHolder,
            // which sets up dragging for this row.
            super(itemView, mGrabHandleId, mDragOnLongPress);
            listTitle = (TextView) itemView.findViewById(R.id.listTitle);
            listDescription = (TextView) itemView.findViewById(R.id.listDescription);
            dragImage = (ImageView) itemView.findViewById(R.id.dragImage);
            textViewOptions = (ImageView) itemView.findViewById(R.id.textViewOptions);
            levelIcon = (ImageView) itemView.findViewById(R.id.levelIcon);
            invisibleLayout = (LinearLayout) itemView.findViewById(R.id.invisibleLayout);
            contentWrapper = (LinearLayout) itemView.findViewById(R.id.contentWrapper);
            invisibleIcon = (ImageView) itemView.findViewById(R.id.invisibleIcon);
            gradientShadeTop = (LinearLayout) itemView.findViewById(R.id.gradientShadeTop);
            gradientShadeBottom = (LinearLayout) itemView.findViewById(R.id.gradientShadeBottom);
            markIcon = (ImageView) itemView.findViewById(R.id.markIcon);
            photoShade = (ImageView) itemView.findViewById(R.id.photoShade);
        }

        void bindList(final PTBizLevelData list_data, final OnItemClickListener listener, final int position) {

            // invisibleLayout is an overlay shown only for hidden items; it is set on every bind
            // because recycled views keep their old state.
            if(list_data.isVisible()) invisibleLayout.setVisibility(View.GONE);
            else invisibleLayout.setVisibility(View.VISIBLE);

            listTitle.setText(appHelpers.stripSlashes(list_data.getLd_header()));
            if(mod_id == 24){
                String desc = appHelpers.stripSlashes(list_data.getLd_desc());
                // Folder rows in mod_id 24 replace the description with counts, e.g. 3 videos and
                // 2 folders give "(3 videos, 2 folders)" with the words taken from string
                // resources.
                if(list_data.getMd_content() == 0) {
                    desc = String.format("(%s %s, %s %s)", list_data.getMd_videos(), activity.getResources().getString(R.string.videos), list_data.getMd_folders(), activity.getResources().getString(R.string.folders));
                }

                listDescription.setText(desc);
            }else if(mod_id == 3) {
                // Date and time are both derived from the same ld_date value and shown as "date
                // time".
                String date = appHelpers.getFormatedDateSQL(list_data.getLd_date());
                String time = appHelpers.getFormatedTimeSQL(list_data.getLd_date());

                listDescription.setText(String.format("%s %s", date, time));
            }else if(mod_id == 4){
                // md_content 1 rows show a photo count such as "(12 photos)"; any other value
                // shows folder and album counts.
                if(list_data.getMd_content() == 1) {
                    listDescription.setText(String.format("(%s %s)", list_data.getMd_photos(), activity.getResources().getString(R.string.photos)));
                }else{
                    listDescription.setText(String.format("(%s %s, %s %s)", list_data.getMd_folders(), activity.getResources().getString(R.string.folders), list_data.getMd_albums(), activity.getResources().getString(R.string.albums)));
                }
            }else listDescription.setText(appHelpers.stripSlashes(list_data.getLd_desc()));

            contentWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside delete mode the tap goes to the listener with an empty action and
                    // the position captured when this row was bound.
                    if(!deleteMode) listener.onItemClick(list_data, position, "");
                    else{
                        //in some situation, onclick event after long click event is fired
                        if(!turnDeleteMode) {
                            // Toggles the item's mark and redraws every row so markers and shades
                            // follow.
                            mItemList.get(position).setToDelete(!mItemList.get(position).isToDelete());
                            notifyDataSetChanged();
                        }else turnDeleteMode = false;
                    }

                }
            });
            
            // Only element_id 12 lists support long-press multi-select; the rest of this block
            // restyles the row for the current mode on each bind, showing markers and hiding the
            // drag handle while selecting.
            if(element_id == 12){
                contentWrapper.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if(!deleteMode) {

                            // The listener hears of the long press with action "longClick" before
                            // the mode changes.
                            listener.onItemClick(list_data, position, "longClick");

                            deleteMode = true;
                            turnDeleteMode = true;
                            mItemList.get(position).setToDelete(true);
                            markIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.round_blue));
                            notifyDataSetChanged();
                        }

                        // Returning false leaves the long press unconsumed, so Android may also
                        // deliver a click, which turnDeleteMode absorbs.
                        return false;
                    }
                });

                if(deleteMode) {
                    gradientShadeBottom.setVisibility(View.GONE);
                    dragImage.setVisibility(View.GONE);
                    markIcon.setVisibility(View.VISIBLE);
                    photoShade.setVisibility(View.VISIBLE);
                }else{
                    gradientShadeBottom.setVisibility(View.VISIBLE);
                    dragImage.setVisibility(View.VISIBLE);
                    markIcon.setVisibility(View.GONE);
                    photoShade.setVisibility(View.GONE);
                }

                // A marked item gets the blue marker and its image inset by 50px padding with
                // FIT_XY; an unmarked one returns to CENTER_CROP with no padding and the shade
                // only while in delete mode.
                if(mItemList.get(position).isToDelete()) {
                    markIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.round_blue));
                    levelIcon.setPadding(50, 50, 50, 50);
                    levelIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                    photoShade.setVisibility(View.GONE);
                }else{
                    markIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.round_grey));
                    levelIcon.setPadding(0, 0, 0, 0);
                    levelIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if(deleteMode) photoShade.setVisibility(View.VISIBLE);
                }
            }

            final String ld_icon = list_data.getLd_icon();
            // getLd_icon must not return null, as isEmpty is called on it directly.
            if (!ld_icon.isEmpty()) {
                if(mod_id == 24 && list_data.getMd_content() == 1) {
                    // Item icons in mod_id 24 are loaded as bitmaps so they can be drawn with 10px
                    // rounded corners; a failed load leaves the view's previous image.
                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            levelIcon.setImageBitmap(appHelpers.getRoundedCornerBitmap(bitmap, 10));
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    };

                    Picasso.with(activity).load(ld_icon).into(target);
                    // Keeps a strong reference to the Target on the view, since Picasso holds
                    // targets weakly and could drop it before the bitmap arrives.
                    levelIcon.setTag(target);
                }else if(element_id == 12){
                    levelIcon.setTag(list_data.getLd_icon());
                    imageLoader.DisplayLiveFullImage(ld_icon, activity, levelIcon);
                }else {
                    // Other icons are file names resolved against the talnonorUrl session value
                    // under bizImages, with a per-business bizImages path and a 100 by 100 size
                    // passed to the loader.
                    imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), ld_icon), ld_icon), activity, levelIcon, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 100, 100, false);
                }
            }else{
                if(mod_id == 24) {
                    if(list_data.getMd_content() == 1) {
                        // The placeholder is rounded only for item rows, matching the rounding of
                        // loaded icons; folders use it as is.
                        Bitmap placeholder = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.gallery_placeholder)).getBitmap();
                        levelIcon.setImageBitmap(appHelpers.getRoundedCornerBitmap(placeholder, 10));
                    }else levelIcon.setImageResource(R.drawable.gallery_placeholder);
                }else if(mod_id == 3)
                    levelIcon.setImageResource(R.drawable.video_placeholder);
                else levelIcon.setImageResource(R.drawable.list_no_image_square);
            }

            // Tints the hidden-item icon with the adminPink color.
            appHelpers.changePngColor(invisibleIcon, ContextCompat.getColor(activity, R.color.adminPink));

            textViewOptions.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("RestrictedApi")
                @Override
                public void onClick(View v) {
                    //creating a popup menu
                    final PopupMenu popup = new PopupMenu(activity, textViewOptions, Gravity.END);

                    //inflating menu from xml resource
                    popup.inflate(R.menu.list_actions);

                    // Index 1 of list_actions is treated as the visibility entry; its title names
                    // the action a tap would take, e.g. set_invisible for an item that is visible
                    // now.
                    if(list_data.isVisible()) popup.getMenu().getItem(1).setTitle(activity.getResources().getString(R.string.set_invisible));
                    else popup.getMenu().getItem(1).setTitle(activity.getResources().getString(R.string.set_visible));

                    //adding click listener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menuEdit:
                                    // Stamps the adapter's mod_id, level and parent onto the list
                                    // item itself before serializing, so the edit fragment
                                    // receives them inside the element_data JSON.
                                    list_data.setLd_mod_id(mod_id);
                                    list_data.setLd_level_no(level);
                                    list_data.setLd_parent(parent);

                                    Gson gson = new Gson();
                                    Type type = new TypeToken<PTBizLevelData>() {}.getType();
                                    String json = gson.toJson(list_data, type);

                                    Bundle extras = new Bundle();
                                    extras.putString("title", activity.getResources().getString(R.string.edit_element));
                                    extras.putString("element_data", json);

                                    ((MyApp) activity).openFragment("EditElementFragment", true, extras);

                                    break;

                                case R.id.menuVisible:
                                    // Saves the row context for getResponse, then requests the
                                    // opposite state: "0" to hide a visible item, "1" to show a
                                    // hidden one.
                                    lastItem = list_data;
                                    lastPosition = position;
                                    lastLayout = invisibleLayout;
                                    lastMenuItem = popup.getMenu().getItem(1);

                                    ((MyApp)activity).showPB("");
                                    cm.hideElement(list_data.getLd_row_id(), mod_id, list_data.isVisible() ? "0" : "1");

                                    break;

                                case R.id.menuDelete:

                                    new AlertDialog.Builder(activity)
                                            .setTitle(activity.getResources().getString(R.string.delete_element))
                                            .setMessage(activity.getResources().getString(R.string.confirm_delete_element))
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // The item itself is kept, so removal in getResponse
                                                    // finds the right row even if the list changed since.
                                                    lastItem = list_data;
                                                    lastPosition = position;

                                                    ((MyApp)activity).showPB("");
                                                    // The delete request is sent only after the user
                                                    // confirms; choosing no just closes the dialog.
                                                    cm.deleteElement(list_data.getLd_row_id(), mod_id);
                                                }})
                                            .setNegativeButton(android.R.string.no, null).show();

                                    break;
                            }
                            // Returning false for every entry, including handled ones.
                            return false;
                        }
                    });

                    // The connect entry is hidden when adminManager.hideByPermission returns true
                    // for "services".
                    MenuItem item = popup.getMenu().findItem(R.id.menuConnect);
                    if(adminManager.hideByPermission("services")) item.setVisible(false);

                    // MenuPopupHelper is used instead of popup.show() so icons can be forced
                    // visible; it is a restricted support-library API, hence the RestrictedApi
                    // suppression on onClick.
                    MenuPopupHelper menuHelper = new MenuPopupHelper(activity, (MenuBuilder) popup.getMenu(), textViewOptions);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.setGravity(Gravity.END);
                    menuHelper.show();

                }
            });

            // Only layouts that contain gradientShadeTop get the shades, and those layouts must
            // also contain gradientShadeBottom, dragImage and textViewOptions.
            if(gradientShadeTop != null){
                // The top shade fades from 0xCC black (alpha 204 of 255, about 80%) to transparent
                // and the bottom one runs the other way, both with 10px corners.
                GradientDrawable gd = new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[] {0xCC000000, 0x00000000});
                gd.setCornerRadius(10f);

                appHelpers.setBackgroundDrawableToObject(gradientShadeTop, gd);
                
                gd = new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[] {0x00000000, 0xCC000000});
                gd.setCornerRadius(10f);

                appHelpers.setBackgroundDrawableToObject(gradientShadeBottom, gd);

                // Drag handle and options icons are tinted white so they stand out on the dark
                // shades.
                appHelpers.changePngColor(dragImage, ContextCompat.getColor(activity, R.color.white));
                appHelpers.changePngColor(textViewOptions, ContextCompat.getColor(activity, R.color.white));
            }
        }

        /**
         * Returns true for every long press DragItemAdapter passes to the holder.
         */
        @Override
        public boolean onItemLongClicked(View view) {
            return true;
        }
    }

    @Override
    public void getResponse(int action, Object response) {

        // Delete reply: the progress indicator closes before parsing, so it closes even when the
        // JSON is malformed, in which case the error is only printed.
        if (action == 303) {
            ((MyApp)activity).closePB();

            JSONObject jObj = null;
            try {
                jObj = new JSONObject(response.toString());
                if (jObj.getString("code").equals("1")) {
                    // Removes the saved item itself, so a reordered list still loses the right
                    // row when the reply arrives.
                    mItemList.remove(lastItem);
                    notifyDataSetChanged();
                    // Position -1 tells the listener the item was deleted; on failure -2 is sent
                    // with the server's message as the action.
                    listener.onItemClick(lastItem, -1, "");
                } else {
                    listener.onItemClick(lastItem, -2, jObj.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (action == 302) {
            ((MyApp)activity).closePB();

            JSONObject jObj = null;
            try {
                jObj = new JSONObject(response.toString());
                if (jObj.getString("code").equals("1")) {

                    // On success the saved item's visible flag is flipped and the saved overlay
                    // and menu title are updated; the redraw then rebinds every row, setting each
                    // overlay again from the item's flag.
                    if(lastItem.isVisible()){
                        lastLayout.setVisibility(View.GONE);
                        lastMenuItem.setTitle(activity.getResources().getString(R.string.set_invisible));
                        lastItem.setVisible(false);
                    }else{
                        lastLayout.setVisibility(View.VISIBLE);
                        lastMenuItem.setTitle(activity.getResources().getString(R.string.set_visible));
                        lastItem.setVisible(true);
                    }

                       notifyDataSetChanged();
                } else {
                    // As with deletes, -2 reports a failed visibility change with the server's
                    // message.
                    listener.onItemClick(lastItem, -2, jObj.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
