/*
 * Lists shop categories in a RecyclerView using a layout chosen by the caller, each row showing
 * the name, how many products are connected, an active icon and an options menu. Row taps go
 * straight to the listener. The menu opens the connect or edit fragment through MyApp.openFragment
 * with the category in a Bundle, or confirms a delete and calls shopManager.deleteCategory.
 * Tapping the active icon calls shopManager.setCategoryActive. Both server calls show a progress
 * indicator and store the item, position and views in the last* fields. getResponse then closes
 * the indicator and removes or restyles the row, reporting -1 for a deletion or -2 with the server
 * message on failure.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeDex.MyApp;
import com.biz.dataManagement.CategoryObject;
import com.models.shopManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ParserError", "ParserError"})
public class AdminCategoryAdapter extends RecyclerView.Adapter<AdminCategoryAdapter.MyHolder> implements shopManager.OnTaskComplete {

    // Request codes that getResponse matches against shopManager replies.
    private static final int ACTIVE_CATEGORY = 9;
    private static final int DELETE_CATEGORY = 10;

    // The constructor replaces this empty list with the caller's own list, so removing an item
    // after a delete also changes the caller's list.
    private ArrayList<CategoryObject> categoriesList = new ArrayList<>();
    private Activity activity;
    // Inflated for every row, so it must contain every id looked up in MyHolder.
    private int layoutID;
    private final OnItemClickListener listener;
    private CategoryObject lastItem;
    private int lastPosition;
    // Set only by the active-icon tap and read only in the ACTIVE_CATEGORY reply, where the icon
    // and row are restyled directly.
    private ImageView lastIcActive;
    private LinearLayout lastLayout;
    public boolean  isScrolling;

    public boolean activitySwitchFlag = false;

    public interface OnItemClickListener {
        void onItemClick(CategoryObject item, int pos, String comment);
    }

    public AdminCategoryAdapter(Activity activity, ArrayList<CategoryObject> list, int layoutID, OnItemClickListener listener) {
        this.activity = activity;
        this.categoriesList = list;
        this.layoutID = layoutID;
        this.listener = listener;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(layoutID, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.bindList(categoriesList.get(position), listener, position);
    }

    @Override
    public int getItemCount() {
        return categoriesList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {

        public int pos;

        TextView txtName;
        TextView txtPosition;
        ImageView ic_active;
        ImageView textViewOptions;
        ImageView imgButton;
        LinearLayout contentLayout;

        MyHolder(final View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            txtPosition = itemView.findViewById(R.id.txtPosition);
            textViewOptions = itemView.findViewById(R.id.textViewOptions);
            ic_active = itemView.findViewById(R.id.ic_active);
            imgButton = itemView.findViewById(R.id.imgButton);
            contentLayout = itemView.findViewById(R.id.contentLayout);
        }

        void bindList(final CategoryObject item, final OnItemClickListener listener, final int position) {

            // A category connected to products gets the active icon at full opacity; otherwise the
            // row is dimmed to 0.3 alpha. Both branches reset alpha because holders are reused.
            if(item.isConnected_to_product()){
                ic_active.setImageResource(R.drawable.ic_active);
                appHelpers.changePngColor(ic_active,ContextCompat.getColor(activity,R.color.adminBlueDark));
                contentLayout.setAlpha(1.0F);
            }else {
                ic_active.setImageResource(R.drawable.ic_no_active);
                appHelpers.changePngColor(ic_active,ContextCompat.getColor(activity,R.color.adminFormBorder));
                contentLayout.setAlpha(0.3F);
            }

            // The name is trimmed before stripSlashes runs.
            txtName.setText(appHelpers.stripSlashes(item.getName().trim()));
            // Joins the count with the lower-cased products label: a count of 5 and a label
            // "Products" show "5 products".
            txtPosition.setText(String.format("%s %s",
                    item.getNumber_connected_products(),
                    activity.getResources().getString(R.string.products).toLowerCase()
            ));

            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item,position,"");
                }
            });

            // The extra button is hidden in every row.
            imgButton.setVisibility(View.GONE);

            textViewOptions.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The PopupMenu only supplies the inflated menu and the click listener;
                    // MenuPopupHelper below displays it.
                    PopupMenu popup = new PopupMenu(activity, textViewOptions, Gravity.END);
                    popup.inflate(R.menu.category_actions);

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            Bundle args;
                            switch (menuItem.getItemId()) {
                                case R.id.menuConnect:
                                    args = new Bundle();
                                    args.putString("title",activity.getResources().getString(R.string.connect_products));
                                    // putSerializable requires CategoryObject to be Serializable;
                                    // the fragment receives the category under "category_data".
                                    args.putSerializable("category_data", item);
                                    ((MyApp) activity).openFragment("ConnectProdToCategoryFragment", true,args);
                                    break;
                                case R.id.menuEdit:
                                    args = new Bundle();
                                    args.putString("title",activity.getResources().getString(R.string.edit_category));
                                    args.putSerializable("category_data", item);
                                    ((MyApp) activity).openFragment("EditCategoryFragment", true, args);
                                    break;
                                case R.id.menuDelete:
                                    // Deletion starts only from the positive button. The item and
                                    // position are stored at that moment, overwriting any pending
                                    // active-toggle state.
                                    new AlertDialog.Builder(activity)
                                            .setTitle(activity.getResources().getString(R.string.delete_category))
                                            .setMessage(activity.getResources().getString(R.string.confirm_delete_category))
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    lastItem = item;
                                                    lastPosition = position;

                                                    ((MyApp)activity).showPB("");
                                                    shopManager manager = new shopManager(activity,AdminCategoryAdapter.this);
                                                    manager.deleteCategory(item.getId());
                                                }})
                                            .setNegativeButton(android.R.string.no, null).show();
                                    break;
                            }
                            // Returns false for every menu item, including ids that match no case.
                            return false;
                        }
                    });
                    // Uses MenuPopupHelper on the menu's MenuBuilder so that setForceShowIcon can
                    // make the menu show icons, anchored at the end of the options view.
                    MenuPopupHelper menuHelper = new MenuPopupHelper(activity, (MenuBuilder) popup.getMenu(), textViewOptions);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.setGravity(Gravity.END);
                    menuHelper.show();
                }
            });

            ic_active.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lastItem = item;
                    lastPosition = position;
                    // The icon and row views are kept so the reply can restyle this row without a
                    // rebind.
                    lastIcActive = ic_active;
                    lastLayout = contentLayout;

                    ((MyApp)activity).showPB("");
                    shopManager manager = new shopManager(activity,AdminCategoryAdapter.this);
                    // Asks for the opposite state: "off" while the category is connected to
                    // products, "on" otherwise.
                    manager.setCategoryActive(item.getId(),item.isConnected_to_product() ? "off" : "on");
                }
            });
        }
    }

    @Override
    public void getResponse(int requestCode, Object resultData) {
        // On success, "code" equals "1"; any other code forwards the server message with position
        // -2. A JSONException is only printed, after the progress indicator is already closed.
        if(requestCode == DELETE_CATEGORY){
            ((MyApp)activity).closePB();
            try {
                JSONObject res = new JSONObject(resultData.toString());
                if (res.getString("code").equals("1")){
                    // Removes by the position captured at bind time: confirming a delete on the
                    // third row removes index 2. notifyDataSetChanged then rebinds every row, so
                    // the captured positions are refreshed.
                    categoriesList.remove(lastPosition);
                    notifyDataSetChanged();
                    // Position -1 tells the listener the stored category was deleted.
                    listener.onItemClick(lastItem,-1,"");
                }else {
                    listener.onItemClick(lastItem,-2,res.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A separate check rather than else-if; because the two codes differ, at most one block
        // runs per reply.
        if(requestCode == ACTIVE_CATEGORY){
            ((MyApp)activity).closePB();
            try {
                JSONObject res = new JSONObject(resultData.toString());
                if (res.getString("code").equals("1")){

                    // Flips the stored category's state and restyles the kept views to match. No
                    // rebind happens here, so the row is updated only through these views.
                    if(lastItem.isConnected_to_product()) {
                        lastIcActive.setImageResource(R.drawable.ic_no_active);

                        appHelpers.changePngColor(lastIcActive,
                                ContextCompat.getColor(activity,R.color.adminFormBorder));
                        lastLayout.setAlpha(0.3F);
                        lastItem.setConnected_to_product(false);

                    }else{
                        lastIcActive.setImageResource(R.drawable.ic_active);
                        appHelpers.changePngColor(lastIcActive,
                                ContextCompat.getColor(activity,R.color.adminBlueDark));
                        lastLayout.setAlpha(1.0F);
                        lastItem.setConnected_to_product(true);
                    }

                }else {
                    listener.onItemClick(lastItem,-2,res.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
